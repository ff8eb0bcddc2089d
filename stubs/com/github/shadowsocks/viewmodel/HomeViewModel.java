/* Stand-in for shadowsocks' HomeViewModel (not served by any registry): registers with Core and hands each service report to the home screen through LiveData. */
package com.github.shadowsocks.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;

import kotlin.Pair;
import kotlin.Triple;

public class HomeViewModel extends ViewModel implements ShadowsocksConnection.Callback {
    private final MutableLiveData<Triple<BaseService.State, String, String>> stateChanged = new MutableLiveData<>();
    private final MutableLiveData<Pair<Long, TrafficStats>> traffic = new MutableLiveData<>();
    private final MutableLiveData<Long> trafficPersisted = new MutableLiveData<>();
    private final MutableLiveData<IShadowsocksService> serviceConnected = new MutableLiveData<>();
    private final MutableLiveData<Boolean> serviceDisconnected = new MutableLiveData<>();
    private final MutableLiveData<Boolean> binderDied = new MutableLiveData<>();

    public HomeViewModel() {
        Core.INSTANCE.addCallback(this);
    }

    @Override
    protected void onCleared() {
        Core.INSTANCE.removeCallback(this);
    }

    public LiveData<Triple<BaseService.State, String, String>> getStateChanged() {
        return stateChanged;
    }

    public LiveData<Pair<Long, TrafficStats>> getTraffic() {
        return traffic;
    }

    public LiveData<Long> getTrafficPersisted() {
        return trafficPersisted;
    }

    public LiveData<IShadowsocksService> getServiceConnected() {
        return serviceConnected;
    }

    public LiveData<Boolean> getServiceDisconnected() {
        return serviceDisconnected;
    }

    public LiveData<Boolean> getBinderDied() {
        return binderDied;
    }

    @Override
    public void stateChanged(BaseService.State state, String profileName, String msg) {
        stateChanged.setValue(new Triple<>(state, profileName, msg));
    }

    @Override
    public void trafficUpdated(long txRate, TrafficStats stats) {
        traffic.setValue(new Pair<>(txRate, stats));
    }

    @Override
    public void trafficPersisted(long connectTime) {
        trafficPersisted.setValue(connectTime);
    }

    @Override
    public void onServiceConnected(IShadowsocksService service) {
        serviceConnected.setValue(service);
    }

    @Override
    public void onServiceDisconnected() {
        serviceDisconnected.setValue(true);
    }

    @Override
    public void onBinderDied() {
        binderDied.setValue(true);
    }
}
