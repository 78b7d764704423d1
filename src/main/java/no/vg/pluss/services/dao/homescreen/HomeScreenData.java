/*
 * Maps the home-screen JSON through homeScreens and its main entry down to a list of view
 * descriptions.
 */
package no.vg.pluss.services.dao.homescreen;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeScreenData {
    @SerializedName("homeScreens")
    public HomeScreens homeScreens;

    public class HomeScreens {
        @SerializedName("main")
        public MainHomeScreen mainHomeScreen;

    }

    /**
     * Each entry in views is one HomeScreenViewsData.
     */
    public class MainHomeScreen {
        @SerializedName("views")
        public ArrayList<HomeScreenViewsData> views;

    }
}
