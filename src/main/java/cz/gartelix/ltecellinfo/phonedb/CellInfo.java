/*
 * Plain holder for one phone's row from the phone database: its row id, GPRS and EDGE flags, and
 * text values for 2G, 3G, 4G and speed. ResultDialog.showPhoneInfo fills it one setter at a time.
 * None of the setters check their values, so unset strings stay null and unset flags stay false.
 */
package cz.gartelix.ltecellinfo.phonedb;

/**
 * Information describing phone
 */
public class CellInfo {

    /**
     * fields
     */
    private String rowId;
    /**
     * True only when the database column held 1.
     */
    private boolean gprs;
    private boolean edge;
    /**
     * The 2G, 3G and 4G values are kept as text, exactly as read from the database.
     */
    private String generation2g;
    private String generation3g;
    private String generation4g;
    /**
     * Speed is kept as text, not as a number.
     */
    private String speed;

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public boolean getGprs() {
        return gprs;
    }

    public void setGprs(boolean gprs) {
        this.gprs = gprs;
    }

    public boolean getEdge() {
        return edge;
    }

    public void setEdge(boolean edge) {
        this.edge = edge;
    }

    public String getGeneration2g() {
        return generation2g;
    }

    public void setGeneration2g(String generation2g) {
        this.generation2g = generation2g;
    }

    public String getGeneration3g() {
        return generation3g;
    }

    public void setGeneration3g(String generation3g) {
        this.generation3g = generation3g;
    }

    public String getGeneration4g() {
        return generation4g;
    }

    public void setGeneration4g(String generation4g) {
        this.generation4g = generation4g;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
