/*
 * Chooses which NB package files to unpack into the in-use directory and reports the outcome
 * through an ILoadListener. loadByRequestUrl first loads a local package at once (a newer
 * downloaded zip, the previous zip, the files already unpacked, or the zip bundled in assets) and
 * then asks the update manager for a fresh package. Results come back through the IUpdateListener
 * callbacks, which unpack the newest zip after a successful download. All bookkeeping lives in
 * shared preferences: for the new and old slots it keeps the zip MD5, the file name, the MD5
 * naming the cache folder and the MD5 of the unpacked files, and PREF_NB_FILES_MD5 records what is
 * currently unpacked.
 */
package com.tencent.up.nb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.IUpdateListener;
import com.tencent.up.nb.update.IUpdateManager;
import com.tencent.up.nb.update.UpdateManager;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.download.util.GlobalUtil;

import java.io.File;

public class NBLoader implements IUpdateListener{
	private static volatile NBLoader sInstance;
	/**
	 * Set only by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static Context context;
	private ILoadListener mListener;
	private IUpdateManager updateMgr = null;
	private volatile NBInfo mNBInfo;
	private static INBListener mNBListener;
	
	/**
	 * 获得实例对象
	 * @param ctx
	 * @return
	 */
	public  synchronized static NBLoader getInstance(Context ctx){
		if(sInstance == null){
			sInstance = new NBLoader();
			context = ctx;
			GlobalUtil.getInstance().setContext(context);
		}
		return sInstance;
	}
	/**
	 * 设置NB包moduleName对应的字段
	 * @param moduleName
	 */
	public void setModuleName(String moduleName){
		ParamManager.setModuleName(moduleName);
	}
	
	/**
	 * With a null listener nothing happens. Otherwise the local package is loaded synchronously
	 * before the request is sent, so the listener can receive onLoadResult before any request or
	 * download result arrives.
	 */
	public void loadByRequestUrl(String requestUrl,ILoadListener listener){
		TLog.d("NBLoader", "loadByRequestUrl 加载NB包");
		if(listener == null){
			return;
		}
		mListener = listener;
		if(updateMgr == null){
			updateMgr = UpdateManager.getInstance(context);
		}
		loadExistPackage();
		updateMgr.requestNBPackage(requestUrl,this);
	}
	
	/**
	 * Unlike loadByRequestUrl there is no null check on the listener and no attempt to load a
	 * local package first.
	 */
	public void loadByDownloadUrl(String downloadData,ILoadListener listener){
		TLog.d("NBLoader", "loadByDownloadData 加载NB包");
		mListener = listener;
		if(updateMgr == null){
			updateMgr = UpdateManager.getInstance(context);
		}
		updateMgr.setNeedDownloadResult(true);
		updateMgr.downloadNBPackage(downloadData,this);
	}
	
	/**
	 * 设置外部更新模块delegate
	 * @param updateDelegate
	 */
	public void setUpdateManagerDelegate(IUpdateManager updateDelegate){
		// Setting a delegate before any load keeps the load methods from creating the default
		// UpdateManager, since they create one only while this field is null.
		updateMgr = updateDelegate;
	}
	
	/**
	 * 获取updatemanger的delegate
	 * @return
	 */
	public IUpdateManager getUpdateMangerDelegate(){
		return updateMgr;
	}
	
	/**
	 * 是否设置update delegate
	 * @return
	 */
	public boolean hasUpdateManagerDelegate(){
		return null != updateMgr;
	}

	/**
	 * 判断是否已经存在package文件
	 * @return
	 */
	public static boolean alreadyHasPackage(){
		TLog.d("NBLoader", "alreadyHasPackage");
		// True only when the save root exists as a directory and holds at least one entry of any
		// kind.
		File file = new File(DownloadFileManager.getNBSavePathRootDir());
		boolean bRet = false;
		if(file.exists() && file.isDirectory()){
			TLog.d("NBLoader", "file not null");
			File[] flist = file.listFiles();
			if( flist!= null && flist.length>0){
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * 设置当前传入的NBListener
	 * @param listener
	 */
	public static void setINBListener(INBListener listener){
		mNBListener = listener;
	}
	
	/**
	 * 获取当前传入的NBlistener
	 * @return
	 */
	public static INBListener getINBListener(){
		return mNBListener;
	}
	
	/**
	 * 加载本地已有的NB包
	 */
	private void loadExistPackage() {
		
		// Example: if a newer package was recorded but its zip is gone, useNewerPacakge fails, the
		// previous zip is tried, and only if that also fails are the asset files used. Without a
		// newer package, the already unpacked files are kept when their MD5 matches the stored
		// one.
		if(hasNewerPackage()){
			TLog.d("NBLoader", "有更新的NB包");
			if(useNewerPacakge()){
				TLog.d("NBLoader", "使用新的NB包");
				if(mListener != null){
					mListener.onLoadResult(true, true);
				}
			}else if(useLastPackage()){
				TLog.d("NBLoader", "使用旧的NB包");
				if(mListener != null){
					mListener.onLoadResult(true, true);
				}
			}else{
				useAssetesPacakge();
			}
		}else{
			if(useCurPackage()){
				TLog.d("NBLoader", "使用当前的NB包");
				if(mListener != null){
					mListener.onLoadResult(true, true);
				}
			}else if(useLastPackage()){
				TLog.d("NBLoader", "使用旧的NB包");
				if(mListener != null){
					mListener.onLoadResult(true, true);
				}
			}else{
				useAssetesPacakge();
			}
		}
	}
	
	/**
	 * 判断新包的解压后md5值是否和当前版本不同
	 */
	private boolean hasNewerPackage() {
		String newUnzipMd5 =  FuncUtils.getSharedPreferences(context).getString("PREF_NB_NEW_UNZIP_MD5", "");
		TLog.d("NBLoader", "新包解压md5 :" + newUnzipMd5);
		// An empty stored MD5 means no newer package was ever unpacked, so there is nothing to
		// compare.
		if(TextUtils.isEmpty(newUnzipMd5)){
			return false;
		}
		
		String filesMD5 = FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBRealUseFilesDir());
		TLog.d("NBLoader", "当前包解压md5 :" + filesMD5);
		// Any difference counts as newer, including the case where the in-use directory was
		// cleared or changed since the new package was unpacked.
		if(!newUnzipMd5.equals(filesMD5)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 使用当前解压的包
	 */
	private boolean useCurPackage(){
		String newestMD5 =  FuncUtils.getSharedPreferences(context).getString("PREF_NB_FILES_MD5", "");
		String currentMD5 = FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBRealUseFilesDir());
		// Requires a recorded MD5 that equals the MD5 computed from the in-use directory right
		// now; an empty record always fails.
		if(TextUtils.isEmpty(newestMD5) || !newestMD5.equals(currentMD5)){
			return false;
		}
		TLog.d("NBLoader", "使用原先的文件");
		return true;
	}
	
	/**
	 * 使用新加载的压缩包
	 */
	private boolean useNewerPacakge(){
		TLog.d("NBLoader", "准备使用新的NB包");
		return usePacakge(true);
	}
	
	/**
	 * 使用旧的压缩包
	 */
	private boolean useLastPackage(){
		TLog.d("NBLoader", "准备使用旧的NB包");
		return usePacakge(false);
	}
	
	/**
	 * 使用新的/旧的压缩包路径
	 * @return
	 */
	private boolean usePacakge(boolean isNew){
		SharedPreferences sharedPreferences = FuncUtils.getSharedPreferences(context);
		String zipMD5 = "";
		String urlMD5 = "";
		if(isNew){
			zipMD5 = sharedPreferences.getString("PREF_NB_NEW_ZIP_MD5","");
			urlMD5 = sharedPreferences.getString("PREF_NB_NEW_URL_MD5","");
		}else {
			zipMD5 = sharedPreferences.getString("PREF_NB_OLD_ZIP_MD5","");
			urlMD5 = sharedPreferences.getString("PREF_NB_OLD_URL_MD5","");
		}
		
		/**
		 * 检测保存的urlMD5对应的文件夹路径是否存在
		 */
		if(TextUtils.isEmpty(urlMD5)){//urlMD5为空
			TLog.d("NBLoader", "urlmd5 为空");
			return false;
		}
		String cachePath = DownloadFileManager.getNBCachePath(urlMD5);
		File file =  new File(cachePath);
		if(!file.exists()){//urlMD5对应的文件夹不存在
			TLog.d("NBLoader", "文件夹不存在");
			return  false;
		}
		
		/**
		 * 检测保存的zip包名的文件是否存在
		 */
		String zipName = "";
		if(isNew){
			zipName = sharedPreferences.getString("PREF_NB_NEW_FILENAME","");
		}else{
		    zipName = sharedPreferences.getString("PREF_NB_OLD_FILENAME","");
		}
		if(TextUtils.isEmpty(zipName)){//包名为空
			TLog.d("NBLoader", "压缩包文件名未保存");
			return false;
		}
		
		String path = cachePath + File.separator + zipName;
		file = new File(path);
		if(!file.exists()){//压缩包不存在
			TLog.d("NBLoader", "压缩包文件不存在");
			return false;
		}
		
		String fileMD5;
		try {
			fileMD5 = FuncUtils.getFileMD5(path);
			// An empty stored zip MD5 skips verification and the zip is unpacked as is.
			if(TextUtils.isEmpty(zipMD5) || zipMD5.equals(fileMD5)){//MD5相同，解压缩文件
				// The in-use directory is emptied first so files from the previous package are not
				// mixed with the new ones.
				FuncUtils.clearFiles(DownloadFileManager.getNBRealUseFilesDir());
				FuncUtils.UnZipFolder(path, DownloadFileManager.getNBRealUseFilesDir());// 解压文件
				String dstmd5 =  FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBRealUseFilesDir());
				TLog.d("NBLoader", "解压文件md5为 " + dstmd5);
				if(isNew){//保存解压完位置新文件的md5值
					sharedPreferences.edit().putString("PREF_NB_NEW_UNZIP_MD5", dstmd5).commit();
				}else{//保存解压完位置旧文件的md5值
					sharedPreferences.edit().putString("PREF_NB_OLD_UNZIP_MD5", dstmd5).commit();
				}
				// Recording the fresh MD5 here is what lets useCurPackage and hasNewerPackage
				// recognise these files on the next load.
				sharedPreferences.edit().putString("PREF_NB_FILES_MD5", dstmd5).commit();//保存文件最新的md5值
				return true;
			}else{
				TLog.d("NBLoader", "压缩包MD5值不同");
				// On a checksum mismatch the zip is deleted and every preference of that slot is
				// blanked, so later calls stop at the empty URL MD5 check instead of retrying the
				// bad file.
				FuncUtils.clearFiles(path);
				if(isNew){
					sharedPreferences.edit().putString("PREF_NB_NEW_ZIP_MD5", "").commit();
					sharedPreferences.edit().putString("PREF_NB_NEW_VERSION", "").commit();
					sharedPreferences.edit().putString("PREF_NB_NEW_FILENAME", "").commit();
					sharedPreferences.edit().putString("PREF_NB_NEW_URL_MD5", "").commit();
					sharedPreferences.edit().putString("PREF_NB_NEW_UNZIP_MD5", "").commit();
				}else{
					sharedPreferences.edit().putString("PREF_NB_OLD_ZIP_MD5", "").commit();
					sharedPreferences.edit().putString("PREF_NB_OLD_VERSION", "").commit();
					sharedPreferences.edit().putString("PREF_NB_OLD_FILENAME", "").commit();
					sharedPreferences.edit().putString("PREF_NB_OLD_URL_MD5", "").commit();
					sharedPreferences.edit().putString("PREF_NB_OLD_UNZIP_MD5", "").commit();
				}
				return false;
			}
		} catch (Exception e) {
			// An exception from hashing or unpacking returns false but leaves the slot's
			// preferences in place.
			TLog.d("NBLoader", "出现异常 " + e.toString());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 使用assets内置包
	 */
	private void useAssetesPacakge(){
		TLog.d("NBLoader", "使用assets内置包");
		
		TLog.d("NBLoader", "清理NB缓存");
		FuncUtils.clearFiles(DownloadFileManager.getNBRealUseFilesDir());
		
		TLog.d("NBLoader" , " 使用assets内置package!");
		// The bundled zip is copied under the save root and unpacked from there, which also makes
		// alreadyHasPackage report true afterwards.
		boolean bCopyRet = FuncUtils.copyAssetesFiles2SD(context, FuncUtils.getAssetesFileName(), DownloadFileManager.getNBSavePathRootDir());
		TLog.d("NBLoader" , " 复制assets内置package 结果为 " + bCopyRet);
		
		if(bCopyRet){
			try{
				TLog.d("NBLoader" , " 复制assets内置package成功!");
				String savePath = DownloadFileManager.getNBSavePathRootDir() + File.separator + FuncUtils.getAssetesFileName();
				FuncUtils.clearFiles(DownloadFileManager.getNBRealUseFilesDir());
				FuncUtils.UnZipFolder(savePath, DownloadFileManager.getNBRealUseFilesDir());
				String filemd5 = FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBRealUseFilesDir());
				FuncUtils.getSharedPreferences(context).edit().putString("PREF_NB_FILES_MD5" , filemd5).commit();
				// With no listener the method does not return here and goes on to start a download
				// even though the copy succeeded.
				if(mListener != null){
					TLog.d("NBLoader", "使用assetes文件");
					mListener.onLoadResult(true, true);
					return;
				}
			}catch (Exception e) {
				e.printStackTrace();
				if(mListener != null){
					TLog.d("NBLoader", "使用assetes文件失败");
					// An unpacking failure is reported as a failed load and returns without
					// starting a download.
					mListener.onLoadResult(false, true);
					return;
				}
			}
		}
		
		TLog.d("NBLoader", "使用assets内置包失败，等待下载完成");
		// Reached when the copy fails, and also after a successful unpack when no listener is set.
		updateMgr.setNeedDownloadResult(true);
		updateMgr.downloadNBPackage();
	}
	
	/**
	 * 使用最新的压缩包
	 */
	private boolean useLastestZipPackage(){
		TLog.d("NBLoader", "使用最新的包");
		try {
			SharedPreferences sharedPreferences = FuncUtils.getSharedPreferences(context);
			String newPath = sharedPreferences.getString("PREF_NB_NEW_URL_MD5","");
			if(TextUtils.isEmpty(newPath)){
				TLog.d("NBLoader", "目录MD5为空");
				return false;
			}
			String newZipName = sharedPreferences.getString("PREF_NB_NEW_FILENAME","");
			if(TextUtils.isEmpty(newZipName)){
				TLog.d("NBLoader", "最新的包包名为空");
				return false;
			}
			String savePath = DownloadFileManager.getNBCachePath(newPath) + File.separator + newZipName;
			
			FuncUtils.clearFiles(DownloadFileManager.getNBRealUseFilesDir());
			FuncUtils.UnZipFolder(savePath, DownloadFileManager.getNBRealUseFilesDir());
			String filemd5 =  FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBRealUseFilesDir());
			sharedPreferences.edit().putString("PREF_NB_FILES_MD5", filemd5).commit();
			TLog.d("NBLoader", "使用解压的最新的文件");
		} catch (Exception e) {
			TLog.d("NBLoader" , " 解压失败!");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@Override
	public void onDownloadResult(boolean succ) {
		TLog.d("NBLoader" , " 下载回调，下载结果过 " + succ);
		
		if(succ){
			//设置不需要更新通知下载
			updateMgr.setNeedDownloadResult(false);
		}
		
		if(succ){
			if(useLastestZipPackage()){//使用最新的包
				if(mListener != null){
					mListener.onDownloadResult(true);
					mListener.onLoadResult(true, true);
					return;
				}
			}
		}
		
		if(mListener != null){
			mListener.onLoadResult(false, true);
		}
		
		if(mListener != null){
			mListener.onDownloadResult(succ);
		}
		
	}
	@Override
	public void onRequestResult(boolean succ, boolean useNB) {
		if(!useNB && mListener != null){
			mListener.onLoadResult(false, false);
		}
	}
	
	
	/**
	 * A new object is built on each call and only the path is filled in, so versionNo and fileMD5
	 * stay null.
	 */
	public NBInfo getNBInfo(){
		mNBInfo = new NBInfo();
		mNBInfo.filePath = DownloadFileManager.getNBRealUseFilesDir();
		return mNBInfo;
	}
	
	/**
	 * Non-static inner class, so an instance can only be created through an NBLoader instance, as
	 * getNBInfo does.
	 */
	public class NBInfo{
		public String versionNo;//版本号
		public String filePath;//路径
		public String fileMD5; //MD5码
	}
	
}
