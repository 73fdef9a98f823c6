package com.tencent.bugsubmit.sgame;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Activity-result callback carried over Binder, on the pattern of
 * IBSSGOnPermissionRequestAidlCallback.
 */
public interface IBSSGOnActivityResultAidlCallback extends IInterface
{
  void onActivityResult(int requestCode, int resultCode, Intent data) throws RemoteException;

  public static abstract class Stub extends Binder implements IBSSGOnActivityResultAidlCallback
  {
    private static final String DESCRIPTOR = "com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback";
    static final int TRANSACTION_onActivityResult = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IBSSGOnActivityResultAidlCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IBSSGOnActivityResultAidlCallback) {
        return (IBSSGOnActivityResultAidlCallback)localInterface;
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
      if (code != TRANSACTION_onActivityResult) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      int requestCode = data.readInt();
      int resultCode = data.readInt();
      Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
      onActivityResult(requestCode, resultCode, intent);
      reply.writeNoException();
      return true;
    }

    private static class Proxy implements IBSSGOnActivityResultAidlCallback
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

      public void onActivityResult(int requestCode, int resultCode, Intent intent)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(requestCode);
          data.writeInt(resultCode);
          if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_onActivityResult, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * No-op implementation. asBinder returns null, so it cannot be sent across Binder.
   */
  public static class Default implements IBSSGOnActivityResultAidlCallback
  {
    public IBinder asBinder()
    {
      return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) throws RemoteException {}
  }
}
