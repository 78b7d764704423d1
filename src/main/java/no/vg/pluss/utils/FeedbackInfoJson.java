/*
 * Gathers user and device details into plain fields for feedback, all filled in constructors.
 * Creating an instance therefore reads the cached user and queries the telephony and package
 * managers at once. inputValues is set only for a logged-in user and otherwise stays null.
 * clientInfo is always built; when logged out, users stays empty and userId stays 0.
 */
package no.vg.pluss.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.user.Subscription;
import no.vg.pluss.services.domain.user.User;

public class FeedbackInfoJson {
    InputValues inputValues;
    ClientInfo clientInfo = new ClientInfo();


    public FeedbackInfoJson() {
        if (ServiceFactory.getUserService().isLoggedIn()) {
            // Reads the cached user twice and depends on getCachedUser being non-null whenever
            // isLoggedIn is true.
            this.inputValues = new InputValues(ServiceFactory.getUserService().getCachedUser().getFormattedName(),ServiceFactory.getUserService().getCachedUser().getEmail());
        }
    }

    class InputValues{

        String name;
        String email;

        public InputValues(String name, String email){
            this.name = name;
            this.email = email;

        }
    }

    class UserInfo{

        int id;
        String email;
        String formattedName;
        String provider;
        List<Subscription> subscriptions;

        public UserInfo(int id, String email, String formattedName, List<Subscription> subscriptions, String provider) {
            this.id = id;
            this.email = email;
            this.formattedName = formattedName;
            this.subscriptions = subscriptions;
            this.provider = provider;
        }
    }


    class ClientInfo {
        String deviceId;
        int userId;
        List<UserInfo> users = new ArrayList<UserInfo>();
        String clientOS;
        String clientVersion;

        public ClientInfo() {
            if (ServiceFactory.getUserService().isLoggedIn()) {
                User user = ServiceFactory.getUserService().getCachedUser();
                // The user id is converted with Integer.valueOf both here and for userId, so users
                // and userId describe the same person.
                users.add(new UserInfo(Integer.valueOf(user.getUserId()), user.getEmail(), user.getFormattedName(), user.getSubscriptions(), user.getProvider()));
                userId = Integer.valueOf(user.getUserId());
            }

            TelephonyManager telephonyManager = ((TelephonyManager)AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE));
            deviceId = telephonyManager.getDeviceId();

            // On a device running release 9 this gives "android 9".
            clientOS = "android " +  Build.VERSION.RELEASE;

            PackageInfo pInfo = null;
            try {
                pInfo = AppContextHolder.getContext().getPackageManager()
                        .getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
                clientVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }
}
