/*
 * Downloads one resource over HTTP into a temporary file, resuming from the bytes already recorded
 * in the shared DownloadInfo. exec runs a loop that makes one request per pass: it opens a
 * connection (through an HTTP proxy on some wap network types), adds the caller's headers and a
 * Range header, then hands the response to handleResponseCode. For 200/206, handleResponseCode
 * passes control to onReceivedResponseData, which checks or sets the total size and streams chunks
 * to disk. Redirects only change mRequestURL for the next pass, and every other status throws a
 * StopRequestException carrying a numeric error code. The mHttpConnection and mSaveFile fields
 * live only for one pass and are cleared in finally blocks, while cancel's mStopTask flag is
 * polled by both loops.
 */
package com.tencent.up.nb.update.download.task;

import android.text.TextUtils;

import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.download.DownloadHelper;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.download.util.ByteRange;
import com.tencent.up.nb.update.download.util.DownloadSetting;
import com.tencent.up.nb.update.download.util.GlobalUtil;
import com.tencent.up.nb.update.download.util.HttpClientUtil;
import com.tencent.up.nb.update.download.util.StopRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

public class DownloadTask
{

	/**
	 * Set by cancel and cleared by resetStopTaskFlag; exec checks it before each request, and the
	 * read loop checks it after each chunk.
	 */
	protected boolean mStopTask = false;
	/**
	 * Writer for the response currently being streamed; it is created in onReceivedResponseData
	 * and closed and nulled both there and in exec's finally block.
	 */
	DownloadFileManager mSaveFile;
	
	/**
	 * Must be null when a pass starts, because exec opens a direct connection only if no proxy
	 * connection was assigned; exec's finally block resets it.
	 */
	HttpURLConnection mHttpConnection = null;
	/**
	 * Filled in exec, where fetching the stream sends the request before the status is read; the
	 * read loop asks the connection for its stream again.
	 */
	InputStream mInputStream = null;
	
	public static final String TAG = "_DownloadTask";

	/**
	 * Holds the URL, progress, total size, retry and redirect counts, status and error code that
	 * every method reads and updates.
	 */
	protected DownloadInfo mDownloadInfo = null;
	/**
	 * 接收数据缓存
	 */
	protected final byte[] mRecvBuf = new byte[4 * 1024];
	
	/**
	 * 任务号UUID
	 */
	protected final int mTaskId;
	
	public DownloadTask(DownloadInfo dInfo)
	{
		// Taken once, so the id stays fixed across repeated exec runs of the same task.
		mTaskId = GlobalUtil.getMemUUID();
		mDownloadInfo = dInfo;
	}

	public int getTaskId(){
		return mTaskId;
	}
	/**
	 * 停止下载任务.
	 */
	public void cancel() {
		TLog.d(TAG, "url: " + mDownloadInfo.mURL);
		// Only raises the flag; a running exec stops at its next check and then skips the final
		// success or failure status update.
		mStopTask = true;
	}
	
	/**
	 * @desc 暂停任务
	 */
	public void PauseAndNotify(){
		
		if(mDownloadInfo != null){
		    TLog.d(TAG, "PauseAndNotify url: " + mDownloadInfo.mURL);
			// Delegates to DownloadInfo and leaves mStopTask untouched, so this method alone does
			// not end a running exec.
			mDownloadInfo.pauseDownload();
		}
	}
	
	/**
	 * 重设定停止状态标志
	 */
	public void resetStopTaskFlag() {
		// Clears the previous failure code as well, so a rerun does not report an old error.
		mStopTask = false;
		if(mDownloadInfo != null)
			mDownloadInfo.mDownloadFailedErrCode = 0;
	}

	public String getDownloadURI()
	{
		return mDownloadInfo.mURL;
	}
	
	public int getPriority() {
		return mDownloadInfo.mPriority;
	}

	/**
	 * 执行任务
	 */
	public void exec(String threadName)
	{
        TLog.d(TAG, "DownloadTask exec mStopTask: " + mStopTask);

		mDownloadInfo.mTaskIsRunning = true;
		mDownloadInfo.updateStatus(DownloadInfo.STATUS_DOWNLOADING);
		// Only the first run records a start time; resumed runs keep it.
		if (0 == mDownloadInfo.mStartTime)
			mDownloadInfo.mStartTime = System.currentTimeMillis();

		// 是否继续下载
		boolean continueDownload = true;
		Throwable error = null;

		// 重试多次
		while (continueDownload && (!mStopTask))
		{
			try
			{
			    // Each pass sends one request for mRequestURL, which a redirect may have changed
			    // in the previous pass.
			    TLog.d(TAG, "DownloadTask exec try begin...... url = " + mDownloadInfo.mRequestURL);

				// CMWAP模式，需要设置代理
				// 启动http请求
				URL uri = new URL(mDownloadInfo.mRequestURL);
				/*通过net,ctwap,uniwap,3gwap发送http请求*/
                String netStatus = GlobalUtil.getNetStatus();
				
				// The cmwap, 3gwap and uniwap types go through mProxyHost and ctwap through
				// mCTProxyHost, all on mProxyPort; any other or empty type connects directly.
				if(!TextUtils.isEmpty(netStatus)){
					if(netStatus.equalsIgnoreCase("cmwap") 
							|| netStatus.equalsIgnoreCase("3gwap")
							|| netStatus.equalsIgnoreCase("uniwap"))
					{
						mHttpConnection = (HttpURLConnection) uri
								.openConnection(new Proxy(Proxy.Type.HTTP,new InetSocketAddress(
										HttpClientUtil.mProxyHost,
										HttpClientUtil.mProxyPort)));
					}
					else if(netStatus.equalsIgnoreCase("ctwap"))
					{
						mHttpConnection = (HttpURLConnection) uri
								.openConnection(new Proxy(Proxy.Type.HTTP, 
										new InetSocketAddress(HttpClientUtil.mCTProxyHost, HttpClientUtil.mProxyPort)));
					}
				}
				if (mHttpConnection == null)
				{
					mHttpConnection = (HttpURLConnection) uri.openConnection();
				}
				mHttpConnection.setDoInput(true);
				// Both timeouts are 30 s; a read that stalls longer ends as
				// SocketTimeoutException, which takes the retry path.
				mHttpConnection.setConnectTimeout(30000);
				mHttpConnection.setReadTimeout(30000);
				// 添加头域
				setExtraHeaderParam(mHttpConnection,
						mDownloadInfo.mHeaderParams);
				// 设置range头域信息
				setRangeHeader(mHttpConnection);

                TLog.d(TAG, "start httpGet " + Thread.currentThread().getName());
				// For error statuses of 400 and above, HttpURLConnection throws an IOException
				// here, so those statuses usually land in the 606 branch instead of
				// handleResponseCode. After a normal response, the loop continues until
				// hasReceivedAllDataBytes is true, which is what fetches bounded ranges chunk by
				// chunk.
				mInputStream = mHttpConnection.getInputStream();
				// 根据状态码处理
				handleResponseCode(mHttpConnection);

				// 下载任务结束
				if (mDownloadInfo.hasReceivedAllDataBytes())
					continueDownload = false;
				else
					continueDownload = true; // 实际数据小于请求数后续继续下载
			} catch (ConnectException e) {
				// Connection refusals are retried while hasRetryChance allows, after a 5 s pause
				// that counts against mRetryCnt; an interrupted pause gives 600, and no chances
				// left gives 601.
				e.printStackTrace();
				// 检查是否可以重试
				if(mDownloadInfo.hasRetryChance()){
					mDownloadInfo.mRetryCnt++;
					try {
						//网络失败，暂停5s,重试连接		
						Thread.sleep(5000);
						continueDownload = true;
					} catch (InterruptedException e1) {
						mDownloadInfo.mDownloadFailedErrCode = 600;
						error = e1;
						continueDownload = false;
					}
					
				}else{
					mDownloadInfo.mDownloadFailedErrCode = 601;
					error = e;
					continueDownload = false;
				}
			} 
			catch (SocketTimeoutException e)
			{
				// Same retry rule as for connection failures, but running out of chances gives
				// 602.
				e.printStackTrace();

				// 触发重试操作
				if(mDownloadInfo.hasRetryChance()){
					mDownloadInfo.mRetryCnt++;
					try {
						Thread.sleep(5000L);
						continueDownload = true;
					} catch (InterruptedException e1) {
						mDownloadInfo.mDownloadFailedErrCode = 600;
						error = e;
						continueDownload = false;
					}
				}else{
					// 下载失败
					error = e;
					mDownloadInfo.mDownloadFailedErrCode = 602;
					continueDownload = false;
				}
			} 
			catch (UnknownHostException e) 
			{
				// A name-resolution failure gives 603 and is not retried.
				error = e;
				e.printStackTrace();
				mDownloadInfo.mDownloadFailedErrCode = 603;
				// 未知主机异常，dns可能出现了异常
				continueDownload = false;
			} 
			catch (InterruptedException e) 
			{
				error = e;
				e.printStackTrace();
				mDownloadInfo.mDownloadFailedErrCode = 600;
				continueDownload = false;
			}
			catch (IOException e)
			{
				// Any other I/O failure gives 606 and is not retried; ConnectException and
				// SocketTimeoutException are subclasses, so they are caught before this branch.
				error = e;
				e.printStackTrace();
				mDownloadInfo.mDownloadFailedErrCode = 606;
				continueDownload = false;
			} 
			catch (StopRequestException e)
			{
				// The exception's own code becomes the failure code. Only 704, a failed resume
				// check, is retried: it zeroes the total size and deletes the temp file before the
				// next pass.
				error = e;
				e.printStackTrace();
				mDownloadInfo.mDownloadFailedErrCode = e.mFinalErrCode;
				if (704 == e.mFinalErrCode) {
					mDownloadInfo.setTotalSize(0);
					//删除临时文件
					DownloadFileManager saveTempFile = new DownloadFileManager(
							mDownloadInfo.mTempFileName, mDownloadInfo.mFileName);
					saveTempFile.deleteTempFile();
					if(mDownloadInfo.hasRetryChance()){
						mDownloadInfo.mRetryCnt++;
						continueDownload = true;
					}else{
						continueDownload = false;
					}
				}else {
					continueDownload = false;
				}
			}
			catch(Throwable e)
			{
				// Anything unexpected, including runtime errors, gives 604 and ends the loop.
				error = e;
				e.printStackTrace();
				mDownloadInfo.mDownloadFailedErrCode = 604;
				continueDownload = false;
			}finally
			{
				// Runs after every pass, so each retry or follow-up chunk opens a new connection
				// and file handle.
				if(mHttpConnection != null)
				{
					mHttpConnection.disconnect();
					mHttpConnection = null;
				}
				if(mSaveFile != null)
				{
					mSaveFile.close();
					mSaveFile = null;
				}
			}
		}
		
		// A cancelled run gets no final status here, so its status stays as it was when the loop
		// ended.
		if (!mStopTask)
		{
			if (mDownloadInfo.hasReceivedAllDataBytes())
			{
				mDownloadInfo.updateStatus(DownloadInfo.STATUS_SUCCEED);
			}
			else
			{
				mDownloadInfo.updateStatus(DownloadInfo.STATUS_FAILED);
				
				// 通知下载失败
				onDownloadError(error);
			}
		}

        TLog.d(TAG, "download finished, finalstatus: " + mDownloadInfo.mStatus + " errCode: "
                + mDownloadInfo.mDownloadFailedErrCode);
		mDownloadInfo.mTaskIsRunning = false;
	}

	private void onDownloadError(Throwable e)
	{
		if (e != null)
			e.printStackTrace();
	}

	/**
	 * Dispatches on the status code. Only 200 and 206 write data; 3xx only records the new URL;
	 * every other code aborts the run through StopRequestException.
	 */
	private void handleResponseCode(HttpURLConnection httpConnection)  throws  Throwable
	{
		// 获取返回的结果编码
		int httpResponseCode = httpConnection.getResponseCode();
		TLog.d(TAG, "httpResponseCode = " + httpResponseCode + " " + Thread.currentThread().getName());

		switch (httpResponseCode)
		{
		// The rename depends on the stored mContentType, not on the response header; the header
		// only has to be non-null.
		case HttpURLConnection.HTTP_OK:
			String contentType = httpConnection.getContentType();
			TLog.d(TAG, "contentType = " + contentType);
			if(contentType != null){
				// 特殊处理，将内容为安装包的文件命名为"apk"后缀
				if(mDownloadInfo.mContentType.equals("resource/tm.android.unknown")){
					mDownloadInfo.mFileName = DownloadHelper.renameAPKFileName(mDownloadInfo.mFileName);
				}
			}
			onReceivedResponseData(httpConnection);
			break;
		case HttpURLConnection.HTTP_PARTIAL:
			// 特殊处理，将内容为安装包的文件命名为"apk"后缀
			if(mDownloadInfo.mContentType.equals("resource/tm.android.unknown")){
				mDownloadInfo.mFileName = DownloadHelper.renameAPKFileName(mDownloadInfo.mFileName);
			}
			onReceivedResponseData(httpConnection);
			break;
		// Server errors (500 and 503, and the default case) use the HTTP code itself as the
		// failure code, so exec does not retry them.
		case HttpURLConnection.HTTP_UNAVAILABLE:
			throw new StopRequestException(httpResponseCode, "HTTP response code error, code = " + httpResponseCode);
			
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			throw new StopRequestException(httpResponseCode, "HTTP response code error, code = " + httpResponseCode);

		// HttpURLConnection follows same-protocol redirects itself by default, so these cases are
		// reached only for redirects it does not follow.
		case HttpURLConnection.HTTP_MOVED_PERM:
		    case HttpURLConnection.HTTP_MOVED_TEMP:
		    case HttpURLConnection.HTTP_SEE_OTHER:
		        // The count is checked before it is incremented, so six redirects are followed
		        // (counts 0 to 5) and the seventh fails with 709.
		        if (mDownloadInfo.mRedirectCnt > 5)
		          throw new StopRequestException(709,"Redirect cnt many times.");
		        //地址不合法
		        String locationPath = httpConnection.getHeaderField("location");
		        if (null == locationPath) {
		          throw new StopRequestException(702,"location header is null. httpResponseCode = " + httpResponseCode);
		        }
		        else if (!DownloadHelper.isValidURL(locationPath)) {
		          throw new StopRequestException(700,"Jump url is not valid. httpResponseCode = " + httpResponseCode + " url: " + locationPath);
		        }
		        // Stored for the next pass of exec's loop. mJumpURL keeps the chain joined by "|",
		        // for example "u1|u2" after two redirects.
		        mDownloadInfo.mRequestURL = DownloadHelper.correctURL(locationPath);

		        //添加转换记录，防止错误定位
		        if (TextUtils.isEmpty(mDownloadInfo.mJumpURL))
		        	mDownloadInfo.mJumpURL = mDownloadInfo.mRequestURL;
		        else
		        	mDownloadInfo.mJumpURL += "|" + mDownloadInfo.mRequestURL;
		  
		        mDownloadInfo.mRedirectCnt ++;
		      break;
		default:
			throw new StopRequestException(httpResponseCode, "HTTP response code error, code = " + httpResponseCode);
		}
	}

	/**
	 * 接收处理数据
	 * @param httpConnection
	 */
	private void onReceivedResponseData(HttpURLConnection httpConnection) throws Throwable
	{
		// Reads and stores the body. How the total size is checked depends on whether this is the
		// first response, a full resend, or a partial resume.
		if(httpConnection == null)
		{
			return;
		}
		TLog.d(TAG, "HTTPCode :" + httpConnection.getResponseCode());
		// 第一次应答请求
		long totalSize = 0;
		// No total size is known yet, so it is taken from Content-Length for 200 or from the
		// Content-Range total for 206.
		if (mDownloadInfo.mTotalBytes == 0)
		{
			// check content-length
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				totalSize = httpConnection.getContentLength();
				mDownloadInfo.setTotalSize(totalSize);
		        TLog.d(TAG, "HTTPCode 200, totalBytes:" + mDownloadInfo.mTotalBytes);
			}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){
				String responseRange = httpConnection.getHeaderField("content-range");
					totalSize = ByteRange.getTotalSize(responseRange);
					mDownloadInfo.setTotalSize(totalSize);
					TLog.d(TAG, "HTTPCode 206, totalBytes:" + mDownloadInfo.mTotalBytes);
			}else{
		        TLog.d(TAG, "statusCode=" + httpConnection.getResponseCode() + " onReceivedResponseData error.");
			}
			TLog.d(TAG, "first start downloadinfoTotalSize = "
					+ mDownloadInfo.mTotalBytes);
		}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK && mDownloadInfo.mReceivedBytes > 0){
			// 服务器未按range返回数据，整个文件从头开始返回
			// The server ignored the range and sends the whole file, so it is written again from
			// its first byte.
			new DownloadFileManager(mDownloadInfo.mTempFileName, mDownloadInfo.mFileName).deleteTempFile();
			mDownloadInfo.mReceivedBytes = 0;
			mDownloadInfo.setTotalSize(httpConnection.getContentLength());
		}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){
			try
			{
				String responseRange = httpConnection.getHeaderField("content-range");
				ByteRange bRange = ByteRange.parseContentRange(responseRange);
				totalSize = ByteRange.getTotalSize(responseRange);

				TLog.d(TAG, "totalSize = " + totalSize + "  downloadinfoTotalSize = "+ mDownloadInfo.mTotalBytes);

				// 数据处理起始位置错误
				if (bRange.getStart() != mDownloadInfo.mReceivedBytes)
				{
					throw new StopRequestException(706, "The received size is not equal with ByteRange.");
				}
				// 文件长度发生变化
				else if (totalSize != mDownloadInfo.mTotalBytes)
				{
					throw new StopRequestException(705, "The total size is not equal with ByteRange.");
				}
		        TLog.d(TAG, "response ByteRange: " + responseRange);
			}
			catch(Throwable e)
			{
				throw new StopRequestException(704, e);
			}
			finally
			{
				// 释放资源
				if(mSaveFile != null)
				{
					mSaveFile.close();
					mSaveFile = null;
				}
			}
		}
		
		//ReceivedData
		if(mSaveFile == null)
		{
			// Opened only after the size checks have passed, so a rejected response leaves the
			// temp file untouched.
			mSaveFile = new DownloadFileManager(
					mDownloadInfo.mTempFileName, mDownloadInfo.mFileName);
		}

		try
		{
			InputStream inputSource = httpConnection.getInputStream();
			int readLen = 0;
			
			TLog.d(TAG, "start write file, fileName: " + mDownloadInfo.mFileName);
			
			// Reads up to 4096 bytes at a time until read returns 0 or -1.
			do{
				// 读取 数据
				readLen = inputSource.read(mRecvBuf);
				// 判断读取数据结果
				if (readLen <= 0)
					break;
				// On cancel, the loop returns without an error; exec's finally block then releases
				// the connection.
				if(mStopTask)
				{
					inputSource.close();
					return;
				}
				// Rejects data beyond the known total. For example, total 10000, received 8192 and
				// a read of 4096 give 12288, which fails with 703; a zero or unknown total
				// therefore rejects the first chunk.
				if (mDownloadInfo.mReceivedBytes + readLen > mDownloadInfo.mTotalBytes)
				{
					// 文件最后一段数据，并且请求长度小于返回长度
					// 逻辑错误
					TLog.d(TAG, "write file size too long.\r\n"
							+ "readedLen: " + readLen + "\r\n"
							+ "receivedSize: " + mDownloadInfo.mReceivedBytes + "\r\n"
							+ "totalSize: " + mDownloadInfo.mTotalBytes + "\r\n"
							+ "isTheEndData: false");
					throw new StopRequestException(703, "write file size too long.");
				}
				
				// 写入数据
				if(!mSaveFile.write(mRecvBuf, 0, readLen, mDownloadInfo.mReceivedBytes, mDownloadInfo.mReceivedBytes + readLen == mDownloadInfo.mTotalBytes))
				{
					// A failed write is classified in this order: not enough free space for the
					// full size gives 710, a writable SD card gives 703, and anything else gives
					// 711.
					if(!DownloadHelper.isSpaceEnough(DownloadFileManager.getNBSavePathRootDir(), mDownloadInfo.mTotalBytes))
					{
						// 存储空间不够
						String err = "write file failed, no enough space! fileName: " + mDownloadInfo.mFileName + " receivedSize: " + mDownloadInfo.mReceivedBytes + " readedSize: " + readLen + " totalSize: " + mDownloadInfo.mTotalBytes;
						TLog.d(TAG, err);
						throw new StopRequestException(710, err);
					}
					else if(DownloadFileManager.isSDCardExistAndCanWrite())
					{
						// 写入文件错误 
						String err = "write file failed, fileName: " + mDownloadInfo.mFileName + " receivedSize: " + mDownloadInfo.mReceivedBytes + " readedSize: " + readLen + " totalSize: " + mDownloadInfo.mTotalBytes;
						TLog.d(TAG, err);
						throw new StopRequestException(703, err);
					}
					else
					{
						String err = "write file failed, no sdCard! fileName: " + mDownloadInfo.mFileName + " receivedSize: " + mDownloadInfo.mReceivedBytes + " readedSize: " + readLen + " totalSize: " + mDownloadInfo.mTotalBytes;
						TLog.d(TAG, err);
						throw new StopRequestException(711, err);
					}
				}
				
				// 更新任务下载进度
				mDownloadInfo.updateReceivedSize(readLen);

				
				// 读取数据并存储，直到数据读取完成
			}while(true);
		}
		catch(SocketException e)
		{
			// A socket drop mid-stream becomes 605, which exec does not retry.
			e.printStackTrace();
			throw new StopRequestException(605, e);
		}
		finally
		{
			// 释放资源
			if(mSaveFile != null)
			{
				mSaveFile.close();
				mSaveFile = null;
			}
		}
		

	}

	/**
	 * 设置续传请求Range头域
	 * @param httpConnection
	 */
	private void setRangeHeader(HttpURLConnection httpConnection)  throws StopRequestException
	{
	    // 获取网络类型，如"net,ctwap,3gwap,uniwap"
		String netType = DownloadHelper.getNetStatus();
		mDownloadInfo.mNetType = netType;
		if(!TextUtils.isEmpty(netType) && (netType.contains("wap")
				|| (netType.contains("net") && mDownloadInfo.mRetryCnt > 0) ) )
		{
			try{
				int splitSize =  DownloadSetting.getSplitSizeInBytes(netType);
				String rangeValue = "bytes=" + mDownloadInfo.mReceivedBytes + "-";
				//最后一段的range: bytes=a - (totalBytes-1)
				if(mDownloadInfo.mTotalBytes > 0){
					long end = mDownloadInfo.mReceivedBytes + splitSize -1;
					if(end < mDownloadInfo.mTotalBytes){
						rangeValue += end;
					}else{
						rangeValue += (mDownloadInfo.mTotalBytes-1);
					}
				}else{
					rangeValue += splitSize -1;
				}
				
				httpConnection.addRequestProperty("range", rangeValue);
		        TLog.d(TAG, "set range header: " + rangeValue);
			}catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
		}else{
			String rangeValue = "bytes=" + mDownloadInfo.mReceivedBytes + "-";
			httpConnection.addRequestProperty("range", rangeValue);
	        TLog.d(TAG, "set range header: " + rangeValue);
		}
	}
	
	/**
	 * Adds each entry with addRequestProperty; empty or null maps add nothing. This runs before
	 * setRangeHeader, so the range header is added after the caller's headers.
	 */
	private void setExtraHeaderParam(HttpURLConnection httpConnection, Map<String, String> params)
	{
		// 参数对象不存在
		if(httpConnection == null || params == null || params.size() <= 0)
			return;

		// 设置附件的请求头参数
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			httpConnection.addRequestProperty(entry.getKey(), entry.getValue());
		}
	}
}
