// Stand-in for the Tencent XG push SDK (XGPushRegisterResult): the stand-in sends no register results.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private XGPushRegisterResult() {
    }
}
