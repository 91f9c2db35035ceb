/*
 * Turns image bytes and text into raw pixel arrays for upload as textures by the native engine.
 * Callers pass an `int[4]` that each method fills with content width, content height, texture
 * width and texture height. Textures are usually padded to powers of two, and the pixels sit in
 * the top-left corner. Text is laid out with `StaticLayout` and drawn by the shared
 * `renderLayoutToBytes`. Fonts are loaded once per name into a static cache.
 */
package com.calrelin.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureUtil {

	/**
	 * Caches the result per font name, including the fallback typeface, so each name is looked up
	 * at most once.
	 */
	private static HashMap<String,Typeface> typefaceCache = new HashMap<String,Typeface>();
	
	/**
	 * First tries the bundled asset `cm_game_res/fonts/<name>.ttf`. If that throws, it falls back
	 * to a system typeface of the same family name. Either result is cached.
	 */
	public static Typeface getTypeFace(Context context, String fontName) {
		Typeface tf = null;
		if( typefaceCache.containsKey(fontName) ) {
			tf = typefaceCache.get(fontName);
		}
		else {
			try {
		        tf = Typeface.createFromAsset(context.getAssets(),"cm_game_res/fonts/" + fontName + ".ttf");
			}
			catch (Exception e) {
				tf = Typeface.create(fontName, Typeface.NORMAL);
			}
			typefaceCache.put(fontName, tf);
		}
		return tf;
	}
	
	/**
	 * Rounds up to the next power of two by doubling from 1; for example, 100 gives 128 while 64
	 * and 1 are returned unchanged. The test `x & (x - 1)` is zero only when at most one bit is
	 * set, so 0 also comes back unchanged.
	 */
	public static int makePowerOfTwo(int x)
	{
	    if (x != 1 && (x & (x - 1)) != 0)
	    {
	        int i = 1;

	        while (i < x)
	        {
	            i <<= 1;
	        }

	        x = i;
	    }

	    return x;
	}
	
	/**
	 * Decodes compressed image bytes into ARGB_8888 pixels and returns them as a tightly packed
	 * array. With `makePowerOfTwo`, the array is instead padded to power-of-two dimensions.
	 */
	public static byte[] createRGBABitmapFromImage(Context context, byte[] rawImageData, int[] params, boolean makePowerOfTwo) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(rawImageData, 0, rawImageData.length, opt);
		
		
		int pixelsWidth = bitmap.getWidth();
		int pixelsHeight = bitmap.getHeight();

		int textureWidth = pixelsWidth;
		int textureHeight = pixelsHeight;

		if (makePowerOfTwo) {
			textureWidth = makePowerOfTwo(pixelsWidth);
			textureHeight = makePowerOfTwo(pixelsHeight);
		}

		int chanel = 4;
		// Four bytes per pixel matches ARGB_8888, so the buffer holds exactly one decoded image.
		ByteBuffer byteBuffer = ByteBuffer.allocate(pixelsWidth * pixelsHeight * chanel);
		bitmap.copyPixelsToBuffer(byteBuffer);
		// Rewinds the position after the copy so that the row reads below start at the first
		// pixel.
		byteBuffer.clear();

		params[0] = pixelsWidth;
		params[1] = pixelsHeight;
		params[2] = textureWidth;
		params[3] = textureHeight;
		
		byte[] bytes;
		
		// For example, a 100x60 image becomes a 128x64 texture. Each 400-byte source row is copied
		// to the start of a 512-byte texture row. The rest of each row and the last 4 rows stay
		// zero, as new Java arrays start that way.
		if (textureWidth != pixelsWidth || textureHeight != pixelsHeight) {
			int pixelsOneLine = pixelsWidth * chanel;
			int textureOneLine = textureWidth * chanel;
			bytes = new byte[textureOneLine * textureHeight];
			for (int i = 0, offset = 0; i < pixelsHeight; ++i) {
				byteBuffer.get(bytes, offset, pixelsOneLine);
				offset += textureOneLine;
			}
		} 
		else {
			// No padding is needed, so the buffer's backing array is returned as is, without a
			// copy.
			bytes = byteBuffer.array();
		}
		
		return bytes;
		
	}
	
	/**
	 * Draws the layout into a new bitmap of the given size and returns its pixels: 4 bytes per
	 * pixel when `isRGBA`, otherwise 1 alpha byte. A zero width or height yields an empty array
	 * rather than an error from `createBitmap`.
	 */
	protected static byte[] renderLayoutToBytes( StaticLayout layout, int textureWidth, int textureHeight, boolean isRGBA ) {

		byte[] data;
		
		if (textureWidth != 0 && textureHeight != 0) 
		{

            Bitmap bitmap;
			if( isRGBA ) {
			    bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
			}
			else {
			    bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ALPHA_8);
			}

            Canvas textCanvas = new Canvas();

            textCanvas.setBitmap(bitmap);
            
            layout.draw(textCanvas);
            
            int bitMul = isRGBA?4:1;
            
            // Sized to match the bitmap's config exactly; for example, a 64x32 alpha texture gives
            // 2048 bytes.
            ByteBuffer buf = ByteBuffer.allocate(bitMul * (textureWidth * textureHeight));

            bitmap.copyPixelsToBuffer(buf);
            
            data = buf.array();
            
		} 
		else 
		{
			data = new byte[0];
		}
		
		return data;
		
	}
	
	/**
	 * Wraps text at `lineWidth` and returns pixels for a texture sized to the text. Any failure is
	 * logged and returns an empty array, in which case `params` may not be filled.
	 */
	public static byte[] createBitmapFromTextMultiline(Context context, String text, int lineWidth, int lineHeight,
			int alignMent, float fontSize, String fontName, int fontColor, boolean isRGBA, int[] params) {
		
		byte[] data = null;
		
		try
		{
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			
			textPaint.setColor(fontColor);
			textPaint.setTextSize(fontSize);
            textPaint.setTypeface( getTypeFace(context, fontName) );
			
            // align
            Layout.Alignment _alignment;
            
            // 1 centres and 2 aligns to the opposite edge; 0 and any other value give normal
            // alignment.
            switch (alignMent)
            {
                case 1:
                    _alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    _alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case 0:
                default:
                	_alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
	        // This first layout wraps the text at the caller's width only to measure the widest
	        // line.
	        StaticLayout staticLayout = new StaticLayout(text, textPaint, lineWidth, _alignment, 1.2f, 0.0f, false);

	        // Starting at 1 keeps the width at least one pixel when the text is empty.
	        float biggestWidth = 1;
			for( int i=0;i<staticLayout.getLineCount();i++ ) {
				if ( staticLayout.getLineWidth(i) > biggestWidth ) {
					biggestWidth = staticLayout.getLineWidth(i);
				}			
			}

			int tWidth, tHeight, pWidth, pHeight;
			
			tWidth = pWidth =  (int) Math.ceil(biggestWidth);
			
			// Laying out again at the measured width shrinks the layout to fit the text, so its
			// height and alignment match the texture. For example, a widest line of 37.2 px gives
			// 38, which the texture pads to 64.
			staticLayout = new StaticLayout(text, textPaint, tWidth, _alignment, 1.2f, 0.0f, false);
			
			// At least 1, so empty text still gets a 1-pixel-high texture.
			tHeight = pHeight = Math.max(1, staticLayout.getHeight());
				
			// texture size is rounded up to a power of two
			tWidth = makePowerOfTwo(tWidth);
			tHeight = makePowerOfTwo(tHeight);
			
			// merge params
			params[0] = pWidth;
			params[1] = pHeight;
			params[2] = tWidth;
			params[3] = tHeight;
			
			data = renderLayoutToBytes( staticLayout, tWidth, tHeight, isRGBA );
			
		}
		catch (Exception e) {
			Log.e( "TextureUtil", "createBitmapFromTextMultiline: " + e.toString() );
			data = new byte[0];
		}
		
		return data;
		
	}
	
	/**
	 * Draws one line of text with optional colour ranges and ends it with an ellipsis when it is
	 * wider than `lineWidth`. Any failure is logged and returns an empty array.
	 */
	public static byte[] createBitmapFromTextSingleline(Context context, String text,
			int lineWidth, float fontSize, String fontName, int fontColor, boolean isRGBA, int[] params, String jsonColorStr) {
		
		byte[] data = null;
		
		try
		{
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			
			textPaint.setColor(fontColor);
			textPaint.setTextSize(fontSize);
            textPaint.setTypeface( getTypeFace(context, fontName) );
			
            Spannable wordToSpan = new SpannableString(text);

            // Expects an array like
            // `[{"index":0,"length":3,"color":{"r":255,"g":0,"b":0,"a":255}}]`. A JSON error stops
            // at that entry and keeps the spans already applied. A range beyond the text throws
            // past this catch into the outer one, which returns an empty array.
            try {
            	JSONArray arry = new JSONArray(jsonColorStr);
            	for( int i=0;i<arry.length();i++ ) {
            		
            		JSONObject obj = arry.getJSONObject(i);
            		
            		int from = obj.getInt("index");
            		int len = obj.getInt("length");
            		JSONObject cObj = obj.getJSONObject("color");
            		int r = cObj.getInt("r");
            		int g = cObj.getInt("g");
            		int b = cObj.getInt("b");
            		int a = cObj.getInt("a");
            		
            	    wordToSpan.setSpan(
            	    		new ForegroundColorSpan( Color.argb(a, r, g, b) ), 
            	    		from, from + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		
            	}
            } 
            catch (JSONException e) {
				Log.e("createBitmapFromText", "unable to parse param: "+jsonColorStr);
			}

            StaticLayout staticLayout = new StaticLayout(wordToSpan, textPaint, 0x10000, 
            		Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false);
            
			int tWidth, tHeight, pWidth, pHeight;
			
			// Empty layouts fall back to a width of 1.
			tWidth =  staticLayout.getLineCount()>0 ? (int) Math.ceil( staticLayout.getLineWidth(0) ) : 1;
			tHeight = pHeight = Math.max(1, staticLayout.getHeight());
			
			// The content width reported to the caller never exceeds `lineWidth`, while the
			// texture is still padded from the untruncated width.
			pWidth = Math.min(tWidth, lineWidth);
				
			// for non-multiline we want to make it power of two
			tWidth = makePowerOfTwo(tWidth);
			tHeight = makePowerOfTwo(tHeight);
			
	        // This is the layout actually drawn; it cuts the text at `lineWidth` and appends an
	        // ellipsis, so its pixels fit inside the reported content width.
	        StaticLayout ellipsizedStaticLayout = new StaticLayout(wordToSpan, 0, wordToSpan.length(), 
	        		textPaint, 0x10000, 
	        		Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false, 
	        		TextUtils.TruncateAt.END, lineWidth);
			
			// merge params
			params[0] = pWidth;
			params[1] = pHeight;
			params[2] = tWidth;
			params[3] = tHeight;
			
			data = renderLayoutToBytes( ellipsizedStaticLayout, tWidth, tHeight, isRGBA );
			
		}
		catch (Exception e) {
			Log.e( "TextureUtil", "createBitmapFromTextSingleline: " + e.toString() );
			data = new byte[0];
		}
		
		return data;
		
	}
	
	/**
	 * Measures the tight pixel bounds of the text in the given font and size, without drawing it.
	 */
	public static int getTextWidthSingleLine(
			Context context,
			String text, 
			float fontSize, 
			String fontName) {
		
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		
		textPaint.setColor( Color.WHITE );
		textPaint.setTextSize(fontSize);
        textPaint.setTypeface( getTypeFace(context, fontName) );
		
        Rect bounds = new Rect();
        
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        
        // Empty text or zero-width bounds, such as text made only of spaces, report 1, so callers
        // never get a zero width.
        int width = (bounds.width()<1 || (text.length()==0) ) ? 1 : bounds.width();
		
        return width;
	}
}
