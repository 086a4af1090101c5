package com.zalnevex.android.paint.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalnevex.android.paint.extra.BresenhamLine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Custom Paint View Class
 */
@SuppressLint("ViewConstructor") 
public final class PaintView extends View {
	
    private static final int UNDO_LIMIT = 10;
    private static final String FILENAME = ".paintForWhatsapp";
    
    private int backgroundColor;
    
    /**
     * BresenhamLine uses a line algorithm.
     */ 
    private BresenhamLine bresenhamLine = null;
    
    /**
     * Brush Size.
     */
    private int brushSize=8;
    
    /**
     * Bitmaps to draw on.
     */
    private Bitmap bitmap = null,undoBitmap;
    
    /**
     * Canvas for drawing paths.
     */ 
    private Canvas canvas = null,undoCanvas;
    
    /**
     * <code>LinkedList<Bitmap></code> for Undo implementation.
     * 
     */  
    private LinkedList<Bitmap> undoBitmapList;
    
    /**
     * <code>LinkedList<Canvas></code> for Undo implementation.
     * 
     */  
    private LinkedList<Canvas> undoCanvasList;
    
    private ArrayList<Point> points = null;
    
    /**
     * Context object.
     */
    private Context context = null;
    
    /**
     * SharedPreferences object. Used to store the background color, foreground color and brush size.
     */
	private SharedPreferences sharedPreferences = null;
	
	/**
	 * Width and Height of the view in pixels.
	 */
	private int width = 0, height = 0;
    
	/**
	 * Stores last Mouse(Finger) positions on the screen.
	 */
	private float lastMouseX = -1, lastMouseY = -1;
	
	/**
	 * Public constructor which initializes this view.
	 * 
	 * @param c Context object.
	 * @param w	 Bitmap width.
	 * @param h Bitmap height.
	 */
	public PaintView(Context c, int w, int h) {
		super(c);
		
		/**
		 *  Undo is managed using two <code>LinkedList</code>s, one for Bitmap images and the other for 
		 *  Canvas objects, so every time a stroke starts, the state before it is stored.
		 */
		undoCanvasList = new LinkedList<Canvas>();
		undoBitmapList = new LinkedList<Bitmap>();
		
		this.context = c;
		bresenhamLine = new BresenhamLine();
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
		
		this.width = w;
		this.height = h;
		
		// The foreground color is read once here; later changes come only through setForeground.
		currentForegroundColor = sharedPreferences.getInt("fgcolor", Color.BLACK);
		
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		
		// Fills the new bitmap with the background color; it needs sharedPreferences and canvas to
		// be assigned beforehand.
		this.clear();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap != null){
			// Output the bitmap.
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Saves the drawings as a JPEG file. 
	 * @throws IOException
	 */
	public void save(Intent theIntent) throws IOException{
		File imageFile = new File(Environment.getExternalStorageDirectory(), FILENAME);
		
		if(imageFile != null){
			imageFile.setReadable(true,false);
			imageFile.setWritable(true,false);
			
			// The drawing cache captures the view as drawn, which is the bitmap output by onDraw.
			setDrawingCacheEnabled(true);
			buildDrawingCache();
			FileOutputStream fos = new FileOutputStream(imageFile);
			try{
				this.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			}finally{
				fos.close();
			}
			
			Uri uri = Uri.fromFile(imageFile);
			theIntent.setDataAndType(uri,"image/jpeg");
		}
	}
	
	private int currentForegroundColor;
	
	/**
	 * Clears the drawing.
	 */
	public void clear() {
		// Clearing always fills with the stored "bgcolor" preference, replacing any color set
		// through setBackground.
		backgroundColor = sharedPreferences.getInt("bgcolor",Color.WHITE);
		
		Paint paint = new Paint();
        paint.setColor(backgroundColor);
        
        this.canvas.drawPaint(paint);   
        
        this.invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Brush size is re-read from preferences on every touch event, so a value set through
		// setBrushSize lasts only until the next event.
		brushSize = sharedPreferences.getInt("brushsize", 8);
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			drawLine(event);
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			// Snapshot is taken on ACTION_DOWN, before any ACTION_MOVE draws, so it holds the
			// picture as it was just before this stroke. It is sized from width/height, which
			// onSizeChanged sets to the bitmap's size when the bitmap grows.
			undoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			undoCanvas = new Canvas(undoBitmap);
			undoCanvas.drawBitmap(bitmap,0,0,null);
			
			undoCanvasList.add(undoCanvas);
			undoBitmapList.add(undoBitmap);
			
			// Caps the history at UNDO_LIMIT (10) snapshots: the 11th stroke start drops the oldest
			// entry from both lists together, so the two lists stay the same length and
			// index-aligned.
			if(undoBitmapList.size() > UNDO_LIMIT){
				undoBitmapList.removeFirst();
				undoCanvasList.removeFirst();
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			Log.i(this.getClass().getName(),"ACTION UP ***");
			// Resetting to -1 marks that no stroke is in progress, so the next move draws a dot.
			lastMouseX = -1; lastMouseY = -1;
		}
		this.invalidate();
		return true;
	}
	
	/**
	 * Draws line from last known center to the current event center based on normalized width and height
	 * if a line already existed from previous points, else it draws a circle to display a dot.
	 * 
	 * @param event the current move event
	 */
	private void drawLine(MotionEvent event){
		Path path = new Path();
		// A move following ACTION_UP (position reset to -1) starts with a dot instead of a line
		// from the previous stroke's end.
		if(lastMouseX != -1 && lastMouseY != -1){
			// Integer truncation of coordinates: a move from (10.7, 4.2) to (20.9, 8.8) is passed
			// as (10, 4) to (20, 8). The radius uses integer halving, so a brush size of 9 gives
			// 4.
			bresenhamLine.draw((int)lastMouseX, (int)lastMouseY, (int)event.getX(), (int)event.getY(), path, brushSize/2);
			canvas.drawPath(path, getPaint());
		}else{
			path.addCircle(event.getX(), event.getY(), brushSize/2, Path.Direction.CCW);
			canvas.drawPath(path, getPaint());
		}
		
		// Recorded after drawing so the next move event joins onto this point.
		lastMouseX = event.getX();
		lastMouseY = event.getY();
	}
	
	/**
	 * Creates a new Bitmap with the new width/height if the view grows
	 * beyond the current bitmap.
	 * 
	 * @param w Bitmap width
	 * @param h Bitmap height
	 * @param oldw Old bitmap width
	 * @param oldh Old bitmap height
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
				
        final int bWidth = bitmap != null ? bitmap.getWidth() : 0;
        final int bHeight = bitmap != null ? bitmap.getHeight() : 0; 
        	    
	    // allocate new offscreen bitmap
	    if(bWidth < w || bHeight < h){
	        final Bitmap newBitmap = Bitmap.createBitmap(bWidth < w ? w : bWidth,
	            bHeight < h ? h : bHeight, Bitmap.Config.ARGB_8888);
	        final Canvas newCanvas = new Canvas();
	        
	        newCanvas.setBitmap(newBitmap);
	        final Paint paint = new Paint(); paint.setColor(backgroundColor);
	        // Fills with the background first so any area beyond the old bitmap shows the
	        // background color, then copies the old drawing to the top-left corner.
	        newCanvas.drawPaint(paint);
	        if(bitmap != null){
	        	newCanvas.drawBitmap(bitmap,0,0,paint);
	        }
	        bitmap = newBitmap;
	        canvas = newCanvas;
	        this.width = newBitmap.getWidth();
	        this.height = newBitmap.getHeight();
	    }
	}
	
	/**
	 * Draws the image at the given Uri, scaled down to fit and centered.
	 * 
	 * @param imgUri Uri of the image to load
	 * @return true if the image was drawn, false if it could not be opened or decoded
	 */
	public boolean loadImage(Uri imgUri){
	    try(final InputStream imageStream = context.getContentResolver().openInputStream(imgUri)){
	    	final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
	    	if(selectedImage == null){
	    		return false;
	    	}
	        
	        final Matrix m = new Matrix();
	        final int selectedWidth = selectedImage.getWidth();
	        final int selectedHeight = selectedImage.getHeight();
	        final int canvasWidth = bitmap.getWidth();
	        final int canvasHeight = bitmap.getHeight();
	        float ratioWH = 1;
	        
	        // Only scales down; an image smaller than the canvas keeps ratio 1. For a 2000x1000
	        // image on an 800x600 canvas the ratio is min(0.4, 0.6) = 0.4, giving 800x400.
	        if(selectedWidth > canvasWidth || selectedHeight > canvasHeight){
	        	ratioWH = Math.min((float)canvasWidth/selectedWidth, (float)canvasHeight/selectedHeight);
	        }
	        
	        m.setScale(ratioWH, ratioWH);
	        // Centers the scaled image, rounding the offset: with the example above, x =
	        // (800-800)/2 = 0 and y = (600-400)/2 = 100.
	        m.postTranslate((int)((canvasWidth-selectedWidth*ratioWH)*0.5f+0.5f),
	        		(int)((canvasHeight-selectedHeight*ratioWH)*0.5f+0.5f));
	        canvas.drawBitmap(selectedImage, m, null);
	        return true;
	    }catch (IOException e){
	    	return false;
	    }
	}

	/**
	 * Sets the current foreground color.
	 * 
	 * @param color current foreground color
	 */
	public void setForeground(int color) {
		this.currentForegroundColor = color;
	}

	/**
	 * Sets the current background color.
	 * 
	 * @param color current background color
	 */
	public void setBackground(int color) {
		this.backgroundColor = color;
	}

	/**
	 * Sets the current brush size.
	 * 
	 * @param size current brush size
	 */
	public void setBrushSize(int size) {
		this.brushSize = size;
	}
	
	/**
	 * Gets the current foreground color.
	 * 
	 * @return current foreground color.
	 */
	public int getForegroundColor() {
		return this.currentForegroundColor;
	}
	
	/**
	 * Undoes the last painting stroke.
	 * @return true if a stroke was undone, false if there was nothing to undo
	 */
	public boolean undo(){
		if(!undoCanvasList.isEmpty()){
			Log.i(this.getClass().getName(),"UNDOING ***");
			// Swaps in the snapshot bitmap and its own canvas together; later strokes then draw on
			// that snapshot, so the restored entry must leave both lists at once.
			bitmap = undoBitmapList.removeLast();
			canvas = undoCanvasList.removeLast();
			invalidate();
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns a Paint object initialized with the current brush color and size.
	 * @return the stroke paint
	 */
	private Paint getPaint(){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true); paint.setDither(false); 
		paint.setStyle(Paint.Style.STROKE); paint.setColor(currentForegroundColor);
		paint.setStrokeWidth(brushSize);
		return paint;
	}
}
