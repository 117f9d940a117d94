/*
 * Android service that keeps trying to upload time entries still waiting on the device. onCreate
 * registers a network callback for internet-capable networks. Both onStartCommand and each network
 * arrival call upload. The isUploading flag prevents overlapping uploads. Each upload reads one
 * answer from TimeSheetViewModel.syncPendingEntries and may stop the service. onDestroy
 * unregisters the callback and clears the flag on AppController.
 */
package com.lanletia.timesheet;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lanletia.AppController;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.timesheet.view_model.TimeSheetViewModel;

/**
 * Uploads the times captured offline or whose sync failed: now if the device is online, else
 * when a network comes back. It stops once an upload was answered.
 */
public class TimeKeepingService extends Service {

    /**
     * onAvailable runs on a ConnectivityManager thread, so the upload is posted to the main
     * thread, where onStartCommand also runs, and isUploading is only touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            handler.post(() -> upload());
        }
    };
    /**
     * True from the start of a sync until its single answer arrives; calls that come in meanwhile
     * do nothing.
     */
    private boolean isUploading;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upload();
        // START_STICKY makes the system restart the service after it is killed, which runs upload
        // again.
        return START_STICKY;
    }

    private void upload() {
        // Offline, nothing is sent; the network callback retries once a connection appears.
        if (isUploading || !BasicUtils.isNetworkAvailable(this)) return;
        isUploading = true;
        // A fresh view model is made for each upload, and observeOnce takes only the first answer.
        LiveDataUtil.observeOnce(new TimeSheetViewModel(getApplication()).syncPendingEntries(), response -> {
            // Cleared before the stop check so a later network callback can upload again if the
            // service keeps running. The service stays only when the answer has no true key and
            // the device is now offline.
            isUploading = false;
            // Refused while online: the next failed sync starts the service again.
            if (response.containsKey(true) || BasicUtils.isNetworkAvailable(this)) stopSelf();
        });
    }

    @Override
    public void onDestroy() {
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        // Cleared on every destroy, whether it comes from stopSelf or from the system.
        AppController.isTimeKeepingServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
