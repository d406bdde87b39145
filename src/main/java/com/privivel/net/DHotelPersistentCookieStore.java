/*
 * Persists HTTP cookies by turning each cookie into Java-serialized bytes encoded with
 * Base64Coder, and back again. encodeCookie produces the stored string and decodeCookie reads it
 * back, so both must agree on the same Base64Coder text form. Decoding also accepts bytes whose
 * stored class name differs from the current SerializableCookie.
 */
package com.privivel.net;

import android.content.Context;
import android.util.Base64;

import com.privivel.util.Base64Coder;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SerializableCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

import org.apache.http.cookie.Cookie;

class DHotelPersistentCookieStore extends PersistentCookieStore {

    public DHotelPersistentCookieStore(Context context) {
		super(context);
	}

	@Override
	protected Cookie decodeCookie(String cookieString) {
        byte[] bytes = Base64Coder.decode(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
		try {
			// Any class descriptor whose name contains "SerializableCookie" is swapped for the
			// current class's descriptor, so bytes written under another class name still
			// deserialize into this type.
			SerializableCookie serializableCookie = (SerializableCookie) new ObjectInputStream(byteArrayInputStream) {
			   @Override
			    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
			        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
			        // Map any stored SerializableCookie class name onto the current class
			        if (resultClassDescriptor.getName().contains("SerializableCookie")) {
			        	resultClassDescriptor = ObjectStreamClass.lookup(SerializableCookie.class);
			        }
			        return resultClassDescriptor;
			    }
			}.readObject();
			cookie = serializableCookie.getCookie();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On any read or class failure the stack trace is printed and null is returned instead of
		// a cookie.
		return cookie;
	}

	@Override
	protected String encodeCookie(SerializableCookie cookie) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(cookie);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // If writing fails, the bytes that reached the buffer so far are still encoded and
        // returned.
        return new String(Base64Coder.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
	}
}
