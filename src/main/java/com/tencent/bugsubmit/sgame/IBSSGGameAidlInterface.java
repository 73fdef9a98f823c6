package com.tencent.bugsubmit.sgame;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The game process's Binder interface, called from the float process (BSSGFloatAidlService,
 * BSSGCoreService, BSSGUtil, BSSGNetworkAPIManager). Written by hand on the pattern of
 * IBSSGOnPermissionRequestAidlCallback.
 */
public interface IBSSGGameAidlInterface extends IInterface
{
  void onServiceConnected() throws RemoteException;

  void onSubmitPageOpen() throws RemoteException;

  void onScreenshotTrigger(String fileName) throws RemoteException;

  void onVideoRecordTrigger(String fileName) throws RemoteException;

  void onDeleteResource(String fileName) throws RemoteException;

  void onAttachmentsExport(Map toggleGameEnv, String extraResult) throws RemoteException;

  void startActivityForResult(Intent intent, IBSSGOnActivityResultAidlCallback callback) throws RemoteException;

  void checkPermissionsAndDo(String[] permissions, IBSSGOnPermissionRequestAidlCallback callback) throws RemoteException;

  int getScreenHeight() throws RemoteException;

  int getNavigationBarHeight() throws RemoteException;

  boolean isNavigationAtBottom() throws RemoteException;

  void exportLog() throws RemoteException;

  public static abstract class Stub extends Binder implements IBSSGGameAidlInterface
  {
    private static final String DESCRIPTOR = "com.tencent.bugsubmit.sgame.IBSSGGameAidlInterface";
    static final int TRANSACTION_onServiceConnected = 1;
    static final int TRANSACTION_onSubmitPageOpen = 2;
    static final int TRANSACTION_onScreenshotTrigger = 3;
    static final int TRANSACTION_onVideoRecordTrigger = 4;
    static final int TRANSACTION_onDeleteResource = 5;
    static final int TRANSACTION_onAttachmentsExport = 6;
    static final int TRANSACTION_startActivityForResult = 7;
    static final int TRANSACTION_checkPermissionsAndDo = 8;
    static final int TRANSACTION_getScreenHeight = 9;
    static final int TRANSACTION_getNavigationBarHeight = 10;
    static final int TRANSACTION_isNavigationAtBottom = 11;
    static final int TRANSACTION_exportLog = 12;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IBSSGGameAidlInterface asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IBSSGGameAidlInterface) {
        return (IBSSGGameAidlInterface)localInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code < TRANSACTION_onServiceConnected || code > TRANSACTION_exportLog) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case TRANSACTION_onServiceConnected:
          onServiceConnected();
          break;
        case TRANSACTION_onSubmitPageOpen:
          onSubmitPageOpen();
          break;
        case TRANSACTION_onScreenshotTrigger:
          onScreenshotTrigger(data.readString());
          break;
        case TRANSACTION_onVideoRecordTrigger:
          onVideoRecordTrigger(data.readString());
          break;
        case TRANSACTION_onDeleteResource:
          onDeleteResource(data.readString());
          break;
        case TRANSACTION_onAttachmentsExport:
          onAttachmentsExport(data.readHashMap(getClass().getClassLoader()), data.readString());
          break;
        case TRANSACTION_startActivityForResult:
          Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
          startActivityForResult(intent, IBSSGOnActivityResultAidlCallback.Stub.asInterface(data.readStrongBinder()));
          break;
        case TRANSACTION_checkPermissionsAndDo:
          checkPermissionsAndDo(data.createStringArray(), IBSSGOnPermissionRequestAidlCallback.Stub.asInterface(data.readStrongBinder()));
          break;
        case TRANSACTION_getScreenHeight:
          int screenHeight = getScreenHeight();
          reply.writeNoException();
          reply.writeInt(screenHeight);
          return true;
        case TRANSACTION_getNavigationBarHeight:
          int navigationBarHeight = getNavigationBarHeight();
          reply.writeNoException();
          reply.writeInt(navigationBarHeight);
          return true;
        case TRANSACTION_isNavigationAtBottom:
          boolean atBottom = isNavigationAtBottom();
          reply.writeNoException();
          reply.writeInt(atBottom ? 1 : 0);
          return true;
        default:
          exportLog();
          break;
      }
      reply.writeNoException();
      return true;
    }

    private static class Proxy implements IBSSGGameAidlInterface
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      /** Sends the parcel that fill has written the arguments into; returns the reply's int. */
      private int call(int code, java.util.function.Consumer<Parcel> fill, boolean hasResult) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (fill != null) {
            fill.accept(data);
          }
          this.mRemote.transact(code, data, reply, 0);
          reply.readException();
          return hasResult ? reply.readInt() : 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onServiceConnected() throws RemoteException
      {
        call(TRANSACTION_onServiceConnected, null, false);
      }

      public void onSubmitPageOpen() throws RemoteException
      {
        call(TRANSACTION_onSubmitPageOpen, null, false);
      }

      public void onScreenshotTrigger(String fileName) throws RemoteException
      {
        call(TRANSACTION_onScreenshotTrigger, data -> data.writeString(fileName), false);
      }

      public void onVideoRecordTrigger(String fileName) throws RemoteException
      {
        call(TRANSACTION_onVideoRecordTrigger, data -> data.writeString(fileName), false);
      }

      public void onDeleteResource(String fileName) throws RemoteException
      {
        call(TRANSACTION_onDeleteResource, data -> data.writeString(fileName), false);
      }

      public void onAttachmentsExport(Map toggleGameEnv, String extraResult) throws RemoteException
      {
        call(TRANSACTION_onAttachmentsExport, data -> {
          data.writeMap(toggleGameEnv);
          data.writeString(extraResult);
        }, false);
      }

      public void startActivityForResult(Intent intent, IBSSGOnActivityResultAidlCallback callback) throws RemoteException
      {
        call(TRANSACTION_startActivityForResult, data -> {
          if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        }, false);
      }

      public void checkPermissionsAndDo(String[] permissions, IBSSGOnPermissionRequestAidlCallback callback) throws RemoteException
      {
        call(TRANSACTION_checkPermissionsAndDo, data -> {
          data.writeStringArray(permissions);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        }, false);
      }

      public int getScreenHeight() throws RemoteException
      {
        return call(TRANSACTION_getScreenHeight, null, true);
      }

      public int getNavigationBarHeight() throws RemoteException
      {
        return call(TRANSACTION_getNavigationBarHeight, null, true);
      }

      public boolean isNavigationAtBottom() throws RemoteException
      {
        return call(TRANSACTION_isNavigationAtBottom, null, true) != 0;
      }

      public void exportLog() throws RemoteException
      {
        call(TRANSACTION_exportLog, null, false);
      }
    }
  }
}
