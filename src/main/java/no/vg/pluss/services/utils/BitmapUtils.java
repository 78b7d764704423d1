package no.vg.pluss.services.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A few Utility methods for Bitmap operations...
 * 
 */
public abstract class BitmapUtils {
    
    private static final String TAG = "Panoramio";
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    
    /**
     * Null is ignored so a stream that was never opened can be passed, and close failures are only
     * logged, so cleanup in a finally block never throws.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                android.util.Log.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Copies in IO_BUFFER_SIZE chunks until end of stream. Neither stream is closed here; that is
     * left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    
    /**
     * Get a Bitmap in a byte[] format. 
     * Can come in handy we we want to 
     * transmit the bitmap data...
     * 
     * @param bitmap - The source bitmap
     * @return the bitmap as a byte array
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap){
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality value 0 does not lower image quality.
    	bitmap.compress(CompressFormat.PNG, 0, bos);
    	return bos.toByteArray();
    }

    /**
     * Returns a new bitmap 1.5 times the original height: the original on top, a 4 pixel strip,
     * then the lower half mirrored and fading out. A 200x100 input gives 200x150. The input bitmap
     * is left untouched.
     */
    public static Bitmap getRefelection(Bitmap originalImage) {
    	 

		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		int reflectionGap = 4;
 
		Matrix matrix = new Matrix();
		// A negative y scale flips the copied half upside down.
		matrix.preScale(1, -1);

 
		// Only the bottom half is mirrored. With odd heights height / 2 rounds down, so a height
		// of 101 gives 50 rows.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height / 2), Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		// A default Paint is opaque black, so the gap is a black strip.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		// Alpha fades from 0x70 to fully transparent over the reflection. CLAMP keeps the end
		// colours past the gradient's ends.
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0,
				bitmapWithReflection.getHeight() + reflectionGap,
				0x70ffffff, 0x00ffffff, TileMode.CLAMP);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width,
				bitmapWithReflection.getHeight() + reflectionGap, paint);
		
		// The temporary mirrored half is already drawn into the result and is not used again.
		reflectionImage.recycle();

		return bitmapWithReflection;
	}
    


    /**
     * Loads a Bitmap from the given url String. 
     * Can return null if it Fails to load the Bitmap
     * 
     * @param urlString - the url as a String
     * @return the bitmap or null
     */
    public static Bitmap loadBitmap(String urlString){
    	
    	// A null url returns null without logging.
    	if ( urlString == null )
    		return null;
    	
    	URL url;
    	BufferedInputStream in = null;
    	BufferedOutputStream out = null;
    	byte[] data;
    	ByteArrayOutputStream stream;
    	Bitmap image = null;
    	
    	// The whole response is buffered in memory before decoding. Any exception, including a
    	// malformed URL, gives null and a log line.
    	try {
    		url = new URL(urlString);
    		in = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);

    		stream = new ByteArrayOutputStream();
    		out = new BufferedOutputStream(stream, IO_BUFFER_SIZE);
    		copy(in, out);
    		// Without flush, up to IO_BUFFER_SIZE trailing bytes would still sit in the buffer and
    		// be missing from the array.
    		out.flush();

    		data = stream.toByteArray();
    		image = BitmapFactory.decodeByteArray(data, 0, data.length);
    	} catch (Exception e) {
    		android.util.Log.e(TAG, "Could not load Bitmap from: " + urlString);
    	} finally {
    		closeStream(in);
    		closeStream(out);
    	}

    	return image;
        
    }
    
    /**
     * Loads a Bitmap from the given url String. 
     * Can return null if it Fails to load the Bitmap
     * 
     * @param urlString - the url as a String
     * @return the bitmap or null
     */
    public static Bitmap loadBitmap(String urlString, int width, int height){
    	
    	URL url;
    	BufferedInputStream in = null;
    	BufferedOutputStream out = null;
    	byte[] data;
    	ByteArrayOutputStream stream;
    	Bitmap image = null;
    	
    	// Only IOException is caught here, so runtime exceptions reach the caller, unlike in the
    	// single-argument version.
    	try {
    		url = new URL(urlString);
    		in = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);

    		stream = new ByteArrayOutputStream();
    		out = new BufferedOutputStream(stream, IO_BUFFER_SIZE);
    		copy(in, out);
    		out.flush();

    		data = stream.toByteArray();
    		image = BitmapFactory.decodeByteArray(data, 0, data.length);
    	} catch (IOException e) {
    		android.util.Log.e(TAG, "Could not load Bitmap from: " + urlString);
    	} finally {
    		closeStream(in);
    		closeStream(out);
    	}
    	
    	// Scales to exactly width x height, ignoring the source aspect ratio. This is skipped when
    	// download or decoding failed.
    	if (image != null)
    		image = Bitmap.createScaledBitmap(image, width, height, true);
    	
    	return image;
        
    }
    
}
