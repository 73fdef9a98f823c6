/*
 * Stand-in for the WeChat OpenSDK's sign-in answer that carries an identity buffer for another
 * service (com.tencent.mm.opensdk.modelmsg.SendTdiAuth).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class SendTdiAuth {
    public static final int TYPE = 40;

    public static class Resp extends SendAuth.Resp {
        public byte[] tdiAuthBuffer;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putByteArray("_wxapi_tdi_auth_buffer", tdiAuthBuffer);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            tdiAuthBuffer = bundle.getByteArray("_wxapi_tdi_auth_buffer");
        }
    }
}
