/*
 * Holds one process-wide game caller so other classes can forward messages back into the game
 * engine through ESTGameData.getInstance().gameCaller. The caller is built from the host's JSON
 * init string and an engine-type code. The holder idiom creates the instance lazily on the first
 * getInstance call.
 */
package com.tencent.estv.livesdk.gameproc;

import com.tencent.estv.livesdk.gameproc.gamecaller.AndroidCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosCreatorGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.IGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UE4GameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UnityGameCaller;

import org.json.JSONObject;

public class ESTGameData {
    /**
     * Stays null until initGameCaller sees a known engine type. An unknown type or bad JSON leaves
     * the previous value in place, so callers must null-check it.
     */
    public IGameCaller gameCaller;

    private static class Holder {
        private static final ESTGameData INSTANCE = new ESTGameData();
    }

    public static ESTGameData getInstance() {
        return Holder.INSTANCE;
    }

    // engineType: 1 Unity, 2 UE4, 3 Android, 4 Cocos, 5 Cocos Creator
    public void initGameCaller(String initParam, int engineType) {
        try {
            // The JSON is parsed before the engine check, so malformed JSON skips every branch,
            // including Android, which needs no fields.
            JSONObject jsonObject = new JSONObject(initParam);

            if (engineType == 1) {
                String gameCallObjName = jsonObject.optString("gameCallObjName");
                String gameCallObjMethod = jsonObject.optString("gameCallObjMethod");
                gameCaller = new UnityGameCaller(gameCallObjName, gameCallObjMethod);

            } else if (engineType == 2) {
                int clientType = jsonObject.optInt("clientType");
                gameCaller = new UE4GameCaller(clientType);

            } else if (engineType == 4) {
                int clientType = jsonObject.optInt("clientType");
                gameCaller = new CocosGameCaller(clientType);
            } else if (engineType == 3) {
                gameCaller = new AndroidCaller();
            } else if (engineType == 5) {
                int clientType = jsonObject.optInt("clientType");
                gameCaller = new CocosCreatorGameCaller(clientType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
