/* Stand-in for shadowsocks' IShadowsocksService binder (not served by any registry): the service's state as an ordinal of BaseService.State. */
package com.github.shadowsocks.aidl;

public interface IShadowsocksService {
    int getState();
}
