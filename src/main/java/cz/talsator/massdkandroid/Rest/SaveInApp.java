/*
 * Body with a single field, purchase, set through its setter. It stays null if the setter is never
 * called.
 */
package cz.talsator.massdkandroid.Rest;

/**
 * Body of inapps/add_transaction: the store's purchase as it was saved on the device.
 */
public class SaveInApp {

    private String purchase;

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }
}
