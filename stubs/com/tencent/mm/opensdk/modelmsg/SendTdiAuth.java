/*
 * Stand-in for the WeChat OpenSDK's sign-in answer that carries an identity buffer for another
 * service (com.tencent.mm.opensdk.modelmsg.SendTdiAuth).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class SendTdiAuth {
    public static final int TYPE = 2;

    public static class Resp extends SendAuth.Resp {
        public byte[] tdiAuthBuffer;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putByteArray("wx_sdk.tdi_auth_buffer", tdiAuthBuffer);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            tdiAuthBuffer = bundle.getByteArray("wx_sdk.tdi_auth_buffer");
        }
    }
}
