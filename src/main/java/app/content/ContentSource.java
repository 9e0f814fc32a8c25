/*
 * Wraps one piece of content (a file, stream, bitmap, URI or byte array) with a numeric type code
 * and exposes it as text, a location string or an input stream. The auto-detecting constructor
 * picks the code from the runtime class of the source, and every reader branches on that code.
 * clear() drops the data and resets the code to 0, after which the readers return null.
 */
package app.content;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Wraps a content source. Content types: 1000 text file, 1001 input stream, 1002 file,
 * 1003 content URI, 1004 bitmap, 1005 byte array, 1006 input stream.
 */
public final class ContentSource extends KonyJSObject  {

	/**
	 * These are compared by identity after interning, so matching is exact and case-sensitive:
	 * "notes.TXT" stays type 1002.
	 */
	private static final String[] textExtensions = new String[] { "txt", "json", "html", "htm", "xml", "log" };

	private int mContentType = 0;
	private Object data;

	/**
	 * This constructor is the only way to get type 1006, because the auto-detecting constructor
	 * never assigns it.
	 */
	public ContentSource(Object source, int contentType, long handle) {
		data = source;
		mContentType = contentType;
		this.handle = handle;
	}

	/**
	 * Any source that is not one of the five checked classes gets type 0, which every reader
	 * treats as empty.
	 */
	public ContentSource(Object source, long handle) {

		data = source;
		this.handle = handle;

		if (source instanceof File) {
			mContentType = 1002;

			String fileName = ((File) source).getName();
			String extension = "";
			// The last dot is used, so "a.b.txt" yields "txt".
			int extensionIndex = fileName.lastIndexOf(".");

			if (extensionIndex != -1) {
				extension = fileName.substring(extensionIndex + 1);
			}

			// Interning lets the == comparison below match the interned literals in
			// textExtensions.
			extension = extension.intern();

			int num = textExtensions.length;

			for (int i = 0; i < num; ++i) {

				if (extension == textExtensions[i]) {
					mContentType = 1000;
					return;
				}
			}
		} else if (source instanceof InputStream) {
			mContentType = 1001;
		} else if (source instanceof android.graphics.Bitmap) {
			mContentType = 1004;
		} else if (source instanceof android.net.Uri) {
			mContentType = 1003;
		} else if (source instanceof byte[]) {
			mContentType = 1005;
		} else {
			mContentType = 0;
		}
	}

	public String readFileText() {

		String output = null;

		if (mContentType == 1000) {
			File f = (File) data;
			BufferedReader ir = null;
			long length = f.length();
			// An empty file returns "" without being opened.
			if (length == 0) {
				return "";
			}
			// File length is in bytes, so the buffer is capped at 8192: a 300-byte file gets a
			// 300-char buffer.
			int bufferSize = (int) (length >= 8192 ? 8192 : length);
			try {
				ir = new BufferedReader(new FileReader(f), bufferSize);
				StringBuffer buf = new StringBuffer();
				char[] chunk = new char[bufferSize];
				int count;
				// The whole text, line terminators kept.
				while ((count = ir.read(chunk)) != -1) {
					buf.append(chunk, 0, count);
				}
				output = buf.toString();
			} catch (FileNotFoundException e) {
				// returns null
			} catch (IOException e) {
				// returns null
			} finally {
				StreamUtils.closeQuietly(ir);
			}
		}
		return output;
	}

	/**
	 * Reads the held stream to its end, so a later getInputStream on the same object gets an
	 * already consumed stream.
	 */
	public String readStreamText() {
		String output = null;
		BufferedReader ir = null;
		try {
			InputStream input = (InputStream)data;
			ir = new BufferedReader(new InputStreamReader(input), 8192);
			StringBuffer buf = new StringBuffer();
			char[] chunk = new char[8192];
			int count;
			while ((count = ir.read(chunk)) != -1) {
				buf.append(chunk, 0, count);
			}
			output = buf.toString();
		} catch (FileNotFoundException e) {
			// returns null
		} catch (IOException e) {
			// returns null
		} finally {
			StreamUtils.closeQuietly(ir);
		}
		return output;
	}

	@Override
	public Object getTable(Object key) {

		// Only the "text" key is answered; any other key yields null.
		String key_name = ((String) key).intern();

		if (key_name == "text") {
			return readFileText();
		}

		return null;
	}
	
	public Object getLocation() {
		// Streams, bitmaps and byte arrays have no location and return null.
		if (mContentType == 1003) {
			return ((Uri) data).toString();
		} else if (mContentType == 1002 || mContentType == 1000) {

			return ((File) data).getAbsolutePath();

		}
		return null;
	}

	/**
	 * Clears the content source and frees up the data
	 */
	public void clear() {

		if (data == null) {
			return;
		}

		// Only stream types are closed; files, bitmaps and byte arrays are simply released.
		if (mContentType == 1001 || mContentType == 1006) {

			StreamUtils.closeQuietly((InputStream) data);
		}

		data = null;
		mContentType = 0;
	}
	
	public int getContentType() {
		return this.mContentType;
	}
	
	public Object getData() {
		return this.data;
	}
	
	/**
	 * File, bitmap and byte types produce a new stream on each call, owned by the caller, while
	 * stream types hand back the one held stream.
	 */
	public InputStream getInputStream() throws IOException {
		
		InputStream stream = null;
		
		if (mContentType == 1000 || mContentType == 1002) {
			File sFile = (File) data;
			
			stream = new FileInputStream(sFile);
		} else if (mContentType == 1001 || mContentType == 1006) {
			stream = (InputStream) data;
		} else if (mContentType == 1004) {
			Bitmap imgBitmap = (Bitmap) data;
			
			ByteArrayOutputStream sOutputStream = new ByteArrayOutputStream();
			// The whole bitmap is encoded to PNG in memory first; PNG is lossless, so the quality
			// of 100 has no effect.
			imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, sOutputStream);
			
			stream = new ByteArrayInputStream(sOutputStream.toByteArray());
			StreamUtils.closeQuietly(sOutputStream);
		} else if (mContentType == 1005) {
			stream = new ByteArrayInputStream((byte[]) data);
		} else if (mContentType == 1003) {
			// Contact URIs are resolved to the contact's photo rather than the row itself.
			if(this.data.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
				stream = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(), (Uri) this.data);
			} else {
				stream = KonyMain.getAppContext().getContentResolver().openInputStream((Uri) this.data);
			}
		}
		
		return stream;
	}

}
