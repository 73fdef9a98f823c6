/*
 * Stores and reads timestamped string records for Hippy script in a local table through
 * NBDataTabel. Records are partitioned by a key built from the current account id and a group id.
 * loadMsg and save are shortcuts for the group "default", and each entry point creates the
 * NBDataTabel on first use and reuses it after that. Records cross the bridge as maps with
 * "timestamp" and "value" fields, and save offsets each timestamp by its position in the batch.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.db.NBDataTabel;
import com.tencent.grobot.nb.model.NBStoreModel;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.ArrayList;
import java.util.List;

@HippyNativeModule(name = "XYStoreModule")
public class XYStoreModule extends HippyNativeModuleBase {
	static final String CLASSNAME = "XYStoreModule";
	/**
	 * Created on first use by any of the methods below and reused afterwards.
	 */
	NBDataTabel nbDataTabel;
	public XYStoreModule(HippyEngineContext context) {
		super(context);
		TLog.e(CLASSNAME, "Enter");
	}


	@HippyMethod(name = "loadMsg")
	public void loadMsg(int count, long timeStamp, Promise promise) {
		loadMsgWithGroup(count, "default", timeStamp, promise);
	}

	@HippyMethod(name = "loadMsgWithGroup")
	public void loadMsgWithGroup(int count, String groupId, long timeStamp, Promise promise) {
		TLog.e(CLASSNAME, "loadMsg : timestamp = " + timeStamp);
		if(nbDataTabel == null) {
			nbDataTabel = new NBDataTabel();
		}
		// Passes the group's store key, the timeStamp and the count through to the table and gets
		// back a list of records.
		ArrayList<NBStoreModel> stores = nbDataTabel.getDatasFromDB(getStoreKey(groupId),
				timeStamp, count);

		HippyArray hippyArray = new HippyArray();

		// A null or empty result is rejected with code "1" as a string, so script receives "no
		// records" on its failure path.
		if(stores != null && stores.size() > 0) {
			for(NBStoreModel store : stores) {
				HippyMap map = new HippyMap();
				map.pushLong("timestamp",store.timestamp);
				map.pushString("value",store.value);
				hippyArray.pushMap(map);
			}
			promise.resolve(hippyArray);
		}else {
			HippyMap map = new HippyMap();
			map.pushString("code", "1");
			promise.reject(map);
		}
	}

	@HippyMethod(name = "save")
	public void save(HippyArray array, Promise promise) {
		saveWithGroup(array, "default", promise);
	}

	@HippyMethod(name = "saveWithGroup")
	public void saveWithGroup(HippyArray array, String groupId, Promise promise) {
		TLog.e(CLASSNAME, "saveWithGroup : size = " + array.size());
		if(nbDataTabel == null) {
			nbDataTabel = new NBDataTabel();
		}
		if (array != null && array.size()!=0) {
			List<NBStoreModel> list = new ArrayList<NBStoreModel>();
			for (int i = 0; i < array.size(); i++) {
				HippyMap map = array.getMap(i);
				// Null entries are skipped, but the index i still counts them, so offsets follow
				// the original positions.
				if (map != null) {
					NBStoreModel store = new NBStoreModel();
					// Adding the index keeps timestamps distinct within a batch: three maps all
					// stamped 1000 are saved as 1000, 1001 and 1002.
					store.timestamp = (map.getLong("timestamp")+i);
					store.value = map.getString("value");
					list.add(store);
				}
			}
			if(list.size() > 0) {
				nbDataTabel.saveDatasToDB(getStoreKey(groupId),list);
			}
		}
		// Resolves with an empty map whether or not anything was written.
		promise.resolve(new HippyMap());
	}

	public String getStoreKey(String groupId) {
		// For example, account id A1 and group default give the key A1_default.
		return GRobotApplication.getInstance().getAccountId() + "_" + groupId;
	}

	@HippyMethod(name = "delete")
	public void delete(long timeStamp, Promise promise) {
		TLog.e(CLASSNAME, "delete ");
		if(nbDataTabel == null) {
			nbDataTabel = new NBDataTabel();
		}
		// Deletes by the bare account id and timestamp, not by the account-and-group key that load
		// and save use.
		nbDataTabel.deleteData(GRobotApplication.getInstance().getAccountId(),timeStamp);
		promise.resolve(new HippyMap());
	}

}
