package net.fenvaro.eq.bassbooster.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the equalizer service. Every call is synchronous and throws RemoteException
 * if the service's process dies.
 */
public abstract interface IEqualizerService
  extends IInterface
{
  public abstract void createNotify(int bass, int virtualizer)
    throws RemoteException;
  
  public abstract void deleteNotify()
    throws RemoteException;
  
  public abstract boolean getBassEnable()
    throws RemoteException;
  
  public abstract boolean getEnable()
    throws RemoteException;
  
  public abstract boolean getEqEnable()
    throws RemoteException;
  
  public abstract boolean getVirtualEnable()
    throws RemoteException;
  
  public abstract boolean isMusicActive()
    throws RemoteException;
  
  public abstract void setBandLevel(int band, int level)
    throws RemoteException;
  
  public abstract void setBassLevel(int level)
    throws RemoteException;
  
  public abstract boolean switchEq()
    throws RemoteException;
  
  /**
   * Subclass Stub in the service and return it from onBind; clients turn the binder back into this
   * interface with asInterface.
   */
  public static abstract class Stub
    extends Binder
    implements IEqualizerService
  {
    /**
     * The proxy writes this token first and the stub checks it, so both sides must use the same
     * string.
     */
    private static final String DESCRIPTOR = "net.fenvaro.eq.bassbooster.service.IEqualizerService";
    /**
     * These codes are the wire contract between Proxy and onTransact. Renumbering one side without
     * the other calls the wrong method.
     */
    static final int TRANSACTION_createNotify = 2;
    static final int TRANSACTION_deleteNotify = 3;
    static final int TRANSACTION_getBassEnable = 8;
    static final int TRANSACTION_getEnable = 6;
    static final int TRANSACTION_getEqEnable = 7;
    static final int TRANSACTION_getVirtualEnable = 9;
    static final int TRANSACTION_isMusicActive = 10;
    static final int TRANSACTION_setBandLevel = 5;
    static final int TRANSACTION_setBassLevel = 1;
    static final int TRANSACTION_switchEq = 4;
    
    public Stub()
    {
      // Registers this object so queryLocalInterface finds it when the client runs in the same
      // process.
      attachInterface(this, "net.fenvaro.eq.bassbooster.service.IEqualizerService");
    }
    
    /**
     * Returns null for a null binder. In the same process it returns the Stub itself, so calls
     * skip parceling. Otherwise it wraps the binder in a Proxy.
     */
    public static IEqualizerService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localInterface = obj.queryLocalInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
      if ((localInterface != null) && ((localInterface instanceof IEqualizerService))) {
        return (IEqualizerService)localInterface;
      }
      // remote binder: wrap it in a proxy
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1:
      {
        // Throws SecurityException if the parcel's token is not this interface's descriptor. It
        // must come before any read, because the token sits first in the parcel.
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        // Reads must follow the proxy's write order. Here that is one int, the level.
        int level = data.readInt();
        setBassLevel(level);
        reply.writeNoException();
        return true;
      }
      case 2:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        // Order matters: bass first, then virtualizer, as createNotify in Proxy writes them.
        int bass = data.readInt();
        int virtualizer = data.readInt();
        createNotify(bass, virtualizer);
        reply.writeNoException();
        return true;
      }
      case 3:
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        deleteNotify();
        reply.writeNoException();
        return true;
      case 4:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        boolean result = switchEq();
        // The exception header goes before the result because the proxy calls readException before
        // readInt.
        reply.writeNoException();
        // Booleans travel as int. The proxy treats any nonzero value as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 5:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        // Band is read before level, matching the write order in setBandLevel.
        int band = data.readInt();
        int level = data.readInt();
        setBandLevel(band, level);
        reply.writeNoException();
        return true;
      }
      case 6:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        boolean result = getEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 7:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        boolean result = getEqEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 8:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        boolean result = getBassEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 9:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        boolean result = getVirtualEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 10:
      {
        data.enforceInterface("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        boolean result = isMusicActive();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      // This is IBinder.INTERFACE_TRANSACTION. It answers with the descriptor and needs no token
      // check.
      case 1598968902:
        reply.writeString("net.fenvaro.eq.bassbooster.service.IEqualizerService");
        return true;
      default:
        // Unknown codes go to Binder, which handles its other system transactions or returns
        // false.
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    /**
     * Client-side half. It marshals each call into a Parcel and sends it through mRemote.
     */
    private static class Proxy
      implements IEqualizerService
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
      
      public void createNotify(int bass, int virtualizer)
        throws RemoteException
      {
        // Both parcels come from the shared pool and must be recycled exactly once.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
          data.writeInt(bass);
          data.writeInt(virtualizer);
          // Flags 0 makes this a two-way call that blocks until the service replies.
          this.mRemote.transact(2, data, reply, 0);
          // Rethrows on this side any exception the service wrote with writeException.
          reply.readException();
          return;
        }
        finally
        {
          // The finally block returns both parcels to the pool even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void deleteNotify()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getBassEnable()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The body runs once: the return ends the method on the first pass.
        for (;;)
        {
          try
          {
            data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
            // A reply of 0 leaves bool false, and any other value makes it true.
            int value = reply.readInt();
            if (value != 0) {
              bool = true;
            }
          }
          finally
          {
            reply.recycle();
            data.recycle();
          }
          return bool;
        }
      }
      
      public boolean getEnable()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        for (;;)
        {
          try
          {
            data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            int value = reply.readInt();
            if (value != 0) {
              bool = true;
            }
          }
          finally
          {
            reply.recycle();
            data.recycle();
          }
          return bool;
        }
      }
      
      public boolean getEqEnable()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        for (;;)
        {
          try
          {
            data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
            int value = reply.readInt();
            if (value != 0) {
              bool = true;
            }
          }
          finally
          {
            reply.recycle();
            data.recycle();
          }
          return bool;
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "net.fenvaro.eq.bassbooster.service.IEqualizerService";
      }
      
      public boolean getVirtualEnable()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        for (;;)
        {
          try
          {
            data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
            int value = reply.readInt();
            if (value != 0) {
              bool = true;
            }
          }
          finally
          {
            reply.recycle();
            data.recycle();
          }
          return bool;
        }
      }
      
      public boolean isMusicActive()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        for (;;)
        {
          try
          {
            data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
            int value = reply.readInt();
            if (value != 0) {
              bool = true;
            }
          }
          finally
          {
            reply.recycle();
            data.recycle();
          }
          return bool;
        }
      }
      
      public void setBandLevel(int band, int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
          data.writeInt(band);
          data.writeInt(level);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setBassLevel(int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
          data.writeInt(level);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean switchEq()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        for (;;)
        {
          try
          {
            data.writeInterfaceToken("net.fenvaro.eq.bassbooster.service.IEqualizerService");
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            int value = reply.readInt();
            if (value != 0) {
              bool = true;
            }
          }
          finally
          {
            reply.recycle();
            data.recycle();
          }
          return bool;
        }
      }
    }
  }
}
