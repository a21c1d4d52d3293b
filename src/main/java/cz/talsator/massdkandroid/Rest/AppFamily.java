/*
 * A named group of apps with a description; the fields have no setters here.
 */
package cz.talsator.massdkandroid.Rest;

import java.util.ArrayList;
import java.util.List;

public class AppFamily {

    private String name;
    private String description;
    private List<App> apps = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getDescription() {
        String description = this.description;
        // A description containing "Other feature" is replaced with fixed text.
        if(description.contains("Other feature")) description = "Other apps by Acme Studio";
        return description;
    }

    public List<App> getApps() {
        return apps;
    }
}
