package com.tencent.bugsubmit.sgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * The float process's Binder interface, called from the game process (SGameBSHelper and
 * BSSGGestureMaskHelper). Written by hand on the pattern of IBSSGOnPermissionRequestAidlCallback.
 */
public interface IBSSGBugSubmitAidlInterface extends IInterface
{
  void toggleFloatWindow(boolean visible) throws RemoteException;

  void onAttachmentExportSucceed(String[] paths, String extraInfo) throws RemoteException;

  void onAppForeground() throws RemoteException;

  void onAppBackground() throws RemoteException;

  void onTouch(MotionEvent event) throws RemoteException;

  void release() throws RemoteException;

  public static abstract class Stub extends Binder implements IBSSGBugSubmitAidlInterface
  {
    private static final String DESCRIPTOR = "com.tencent.bugsubmit.sgame.IBSSGBugSubmitAidlInterface";
    static final int TRANSACTION_toggleFloatWindow = 1;
    static final int TRANSACTION_onAttachmentExportSucceed = 2;
    static final int TRANSACTION_onAppForeground = 3;
    static final int TRANSACTION_onAppBackground = 4;
    static final int TRANSACTION_onTouch = 5;
    static final int TRANSACTION_release = 6;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IBSSGBugSubmitAidlInterface asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IBSSGBugSubmitAidlInterface) {
        return (IBSSGBugSubmitAidlInterface)localInterface;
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
      if (code < TRANSACTION_toggleFloatWindow || code > TRANSACTION_release) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case TRANSACTION_toggleFloatWindow:
          toggleFloatWindow(data.readInt() != 0);
          break;
        case TRANSACTION_onAttachmentExportSucceed:
          onAttachmentExportSucceed(data.createStringArray(), data.readString());
          break;
        case TRANSACTION_onAppForeground:
          onAppForeground();
          break;
        case TRANSACTION_onAppBackground:
          onAppBackground();
          break;
        case TRANSACTION_onTouch:
          onTouch(data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null);
          break;
        default:
          release();
          break;
      }
      reply.writeNoException();
      return true;
    }

    private static class Proxy implements IBSSGBugSubmitAidlInterface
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

      /** Sends the parcel that fill has written the arguments into and waits for the reply. */
      private void call(int code, java.util.function.Consumer<Parcel> fill) throws RemoteException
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
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void toggleFloatWindow(boolean visible) throws RemoteException
      {
        call(TRANSACTION_toggleFloatWindow, data -> data.writeInt(visible ? 1 : 0));
      }

      public void onAttachmentExportSucceed(String[] paths, String extraInfo) throws RemoteException
      {
        call(TRANSACTION_onAttachmentExportSucceed, data -> {
          data.writeStringArray(paths);
          data.writeString(extraInfo);
        });
      }

      public void onAppForeground() throws RemoteException
      {
        call(TRANSACTION_onAppForeground, null);
      }

      public void onAppBackground() throws RemoteException
      {
        call(TRANSACTION_onAppBackground, null);
      }

      public void onTouch(MotionEvent event) throws RemoteException
      {
        call(TRANSACTION_onTouch, data -> {
          if (event != null) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
        });
      }

      public void release() throws RemoteException
      {
        call(TRANSACTION_release, null);
      }
    }
  }
}
