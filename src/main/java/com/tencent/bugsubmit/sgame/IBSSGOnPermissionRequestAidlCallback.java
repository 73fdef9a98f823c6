/*
 * Defines a Binder callback that reports one of two outcomes, granted or denied. Stub is the
 * receiving side: onTransact checks the interface token and dispatches each transaction code to
 * the subclass's onGranted or onDenied. Proxy is the sending side: it writes the token into a
 * Parcel, calls transact on the remote IBinder and reads back any exception. asInterface picks
 * between the local object and a Proxy. A process-wide default implementation, set at most once,
 * takes a call when the remote side does not handle its code.
 */
package com.tencent.bugsubmit.sgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBSSGOnPermissionRequestAidlCallback extends IInterface
{
  void onDenied() throws RemoteException;

  void onGranted() throws RemoteException;

  public static abstract class Stub extends Binder implements IBSSGOnPermissionRequestAidlCallback
  {
    private static final String DESCRIPTOR = "com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback";
    /**
     * Stub and Proxy must agree on these codes; changing one breaks peers built with the old
     * numbering.
     */
    static final int TRANSACTION_onDenied = 2;
    static final int TRANSACTION_onGranted = 1;
    
    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface in the same process return this
      // object instead of a Proxy.
      attachInterface(this, "com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
    }
    
    /**
     * A null binder gives null, a same-process Stub is returned as itself so calls are direct, and
     * anything else is wrapped in a Proxy.
     */
    public static IBSSGOnPermissionRequestAidlCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
      if ((localInterface != null) && ((localInterface instanceof IBSSGOnPermissionRequestAidlCallback))) {
        return (IBSSGOnPermissionRequestAidlCallback)localInterface;
      }
      return new IBSSGOnPermissionRequestAidlCallback.Stub.Proxy(binder);
    }
    
    /**
     * The first non-null impl is stored and true is returned; a null impl gives false and leaves
     * it unset; once one is stored, every later call throws, even with null.
     */
    public static boolean setDefaultImpl(IBSSGOnPermissionRequestAidlCallback impl)
    {
      if (IBSSGOnPermissionRequestAidlCallback.Stub.Proxy.sDefaultImpl == null)
      {
        if (impl != null)
        {
          IBSSGOnPermissionRequestAidlCallback.Stub.Proxy.sDefaultImpl = impl;
          return true;
        }
        return false;
      }
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public static IBSSGOnPermissionRequestAidlCallback getDefaultImpl()
    {
      return IBSSGOnPermissionRequestAidlCallback.Stub.Proxy.sDefaultImpl;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Both callback codes verify the token, run the method and write an empty success reply;
     * INTERFACE_TRANSACTION answers with the descriptor alone; other codes go to Binder's default
     * handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != TRANSACTION_onGranted)
      {
        if (code != TRANSACTION_onDenied)
        {
          if (code != INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
          }
          reply.writeString("com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
          return true;
        }
        // enforceInterface throws SecurityException when the token differs from the one Proxy
        // writes, so onDenied never runs for a foreign parcel.
        data.enforceInterface("com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
        onDenied();
        reply.writeNoException();
        return true;
      }
      data.enforceInterface("com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
      onGranted();
      reply.writeNoException();
      return true;
    }
    
    private static class Proxy
      implements IBSSGOnPermissionRequestAidlCallback
    {
      /**
       * Shared by every Proxy in the process; written only through Stub.setDefaultImpl.
       */
      public static IBSSGOnPermissionRequestAidlCallback sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback";
      }
      
      public void onDenied()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
          // Flags 0 makes this a blocking call. transact returns false when the remote does not
          // handle the code; then a stored default impl takes the call and the reply is never
          // read.
          if (!this.mRemote.transact(TRANSACTION_onDenied, data, reply, 0))
          {
            boolean hasDefaultImpl = Stub.getDefaultImpl() != null;
            if (hasDefaultImpl)
            {
              Stub.getDefaultImpl().onDenied();
              return;
            }
          }
          // Rethrows an exception the remote side wrote into the reply; an empty success reply
          // returns normally.
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels go back to the pool on every path, including the early return and
          // exceptions.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onGranted()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback");
          // Same sequence as onDenied, with code 1.
          if (!this.mRemote.transact(TRANSACTION_onGranted, data, reply, 0))
          {
            boolean hasDefaultImpl = Stub.getDefaultImpl() != null;
            if (hasDefaultImpl)
            {
              Stub.getDefaultImpl().onGranted();
              return;
            }
          }
          reply.readException();
          return;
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
   * No-op implementation; asBinder returns null, so it has no Binder to send to another process.
   */
  public static class Default
    implements IBSSGOnPermissionRequestAidlCallback
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void onDenied() throws RemoteException {}
    
    public void onGranted() throws RemoteException {}
  }
}
