// Stand-in for the channel SDK's result listener (com.sy.framework), which no registry serves.
package com.sy.framework;

import java.util.Map;

public interface SYSDKListener {
    void onCallBack(int funcId, Map<String, String> map);
}
