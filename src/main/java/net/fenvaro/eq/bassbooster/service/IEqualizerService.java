/*
 * Defines a Binder contract for ten equalizer-service calls and the two halves that carry those
 * calls between processes. Stub sits on the service side: it registers itself under DESCRIPTOR,
 * and its onTransact decodes each incoming Parcel by transaction code, checks the interface token,
 * reads the arguments and calls the implementing method. Proxy sits on the client side and mirrors
 * each call: it writes the token and the arguments in the same order, transacts with the matching
 * code, and reads back the exception status and any result. asInterface picks between the local
 * object and a Proxy, and booleans travel as the ints 1 and 0.
 */
package net.fenvaro.eq.bassbooster.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through Proxy crosses into another process
 * and can fail there.
 */
public interface IEqualizerService
  extends IInterface
{
  public void createNotify(int bass, int virtualizer)
    throws RemoteException;
  
  public void deleteNotify()
    throws RemoteException;
  
  public boolean getBassEnable()
    throws RemoteException;
  
  public boolean getEnable()
    throws RemoteException;
  
  public boolean getEqEnable()
    throws RemoteException;
  
  public boolean getVirtualEnable()
    throws RemoteException;
  
  public boolean isMusicActive()
    throws RemoteException;
  
  public void setBandLevel(int band, int level)
    throws RemoteException;
  
  public void setBassLevel(int level)
    throws RemoteException;
  
  public boolean switchEq()
    throws RemoteException;
  
  /**
   * Service implementations extend Stub and supply the ten methods, while Stub itself only routes
   * incoming transactions to them.
   */
  public static abstract class Stub
    extends Binder
    implements IEqualizerService
  {
    /**
     * Every Proxy call writes this string as the interface token, and each handled code in
     * onTransact checks it with enforceInterface, which throws on a mismatch, so both sides must
     * carry the same value.
     */
    private static final String DESCRIPTOR = "net.fenvaro.eq.bassbooster.service.IEqualizerService";
    /**
     * These codes are the wire contract between Proxy and onTransact, which both name them here.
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
    /**
     * The ten codes cover 1 to 10 with no repeats. A new method needs an unused code that is
     * identical in Proxy and onTransact, and changing an existing value breaks any client that
     * still sends the old number.
     */
    static final int TRANSACTION_switchEq = 4;
    
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // return it directly to callers in the same process.
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder and the object itself when the binder lives in this process,
     * so those calls skip marshalling. In every other case it returns a new Proxy around the
     * binder.
     */
    public static IEqualizerService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      // An object found under the descriptor that is not an IEqualizerService also ends up wrapped
      // in a Proxy.
      if (localInterface != null && localInterface instanceof IEqualizerService) {
        return (IEqualizerService)localInterface;
      }
      // remote binder: wrap it in a proxy
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Handles one incoming call: the code selects the method, the arguments are read in the order
     * Proxy wrote them, and returning true tells Binder the code was handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case TRANSACTION_setBassLevel:
      {
        data.enforceInterface(DESCRIPTOR);
        int level = data.readInt();
        setBassLevel(level);
        // The no-exception header must come before any result, because Proxy calls readException
        // before it reads the value.
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_createNotify:
      {
        data.enforceInterface(DESCRIPTOR);
        int bass = data.readInt();
        int virtualizer = data.readInt();
        createNotify(bass, virtualizer);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_deleteNotify:
        data.enforceInterface(DESCRIPTOR);
        deleteNotify();
        reply.writeNoException();
        return true;
      case TRANSACTION_switchEq:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = switchEq();
        reply.writeNoException();
        // A boolean goes out as 1 or 0, and Proxy turns any nonzero int back into true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setBandLevel:
      {
        data.enforceInterface(DESCRIPTOR);
        int band = data.readInt();
        int level = data.readInt();
        setBandLevel(band, level);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getEnable:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = getEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getEqEnable:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = getEqEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getBassEnable:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = getBassEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getVirtualEnable:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = getVirtualEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isMusicActive:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = isMusicActive();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      // Answers with the descriptor and needs no token check.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      default:
        // Codes not listed here, including the system's own, go to Binder's default handling,
        // which returns false for codes it does not know.
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    private static class Proxy
      implements IEqualizerService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      /**
       * Returning the wrapped binder means a Proxy passed back over IPC or into asInterface
       * resolves to the same remote service.
       */
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void createNotify(int bass, int virtualizer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(bass);
          data.writeInt(virtualizer);
          // Flags 0 make this a two-way call, so the caller's thread blocks until the service has
          // written its reply.
          this.mRemote.transact(Stub.TRANSACTION_createNotify, data, reply, 0);
          // Throws on the client side when the reply holds an exception from the service instead
          // of the no-exception header.
          reply.readException();
        }
        finally
        {
          // Both Parcels go back to the pool here even when transact or readException throws, and
          // neither may be used afterwards.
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
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_deleteNotify, data, reply, 0);
          reply.readException();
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
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getBassEnable, data, reply, 0);
          reply.readException();
          // A reply of 0 leaves result false, and any other value makes it true.
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
      
      public boolean getEnable()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getEnable, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
      
      public boolean getEqEnable()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getEqEnable, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public boolean getVirtualEnable()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getVirtualEnable, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
      
      public boolean isMusicActive()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_isMusicActive, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
      
      public void setBandLevel(int band, int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // Band is written before level to match the read order in onTransact, and swapping the
          // order on either side would swap the two values.
          data.writeInt(band);
          data.writeInt(level);
          this.mRemote.transact(Stub.TRANSACTION_setBandLevel, data, reply, 0);
          reply.readException();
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
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(level);
          this.mRemote.transact(Stub.TRANSACTION_setBassLevel, data, reply, 0);
          reply.readException();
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
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_switchEq, data, reply, 0);
          reply.readException();
          // The result is read only after readException has confirmed that the reply carries no
          // exception.
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
