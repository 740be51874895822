package com.gartevan.wecare.ApplicationManager;

import java.io.Serializable;
import java.util.List;

/**
 * The app list reply of the app manager (app/v1/appmanage/list/), read with Gson.
 */
public class AppMangerBean {
    private List<AppsEntity> apps;

    public List<AppsEntity> getApps() {
        return apps;
    }

    /**
     * One app of the child's device. state: 1 installed, 2 uploaded (can be installed), 3 installing,
     * 4 uninstalling; type: 0 preinstalled, 1 from the market; showed_group: 5 both tabs, 6 all, 9 downloaded;
     * valid: 1 locked, 0 not.
     */
    public static class AppsEntity implements Serializable {
        private String package_name;
        private String name;
        private String logo;
        private String group;
        private String size;
        private String edition;
        private String state;
        private String type;
        private String showed_group;
        private String valid;

        public String getPackage_name() {
            return package_name;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getGroup() {
            return group;
        }

        public String getSize() {
            return size;
        }

        public String getEdition() {
            return edition;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getType() {
            return type;
        }

        public String getShowed_group() {
            return showed_group;
        }

        public String getValid() {
            return valid;
        }

        public void setValid(String valid) {
            this.valid = valid;
        }
    }
}
