/*
 * Lets the user type two captions, draws them in white over the batrobin drawable, and previews,
 * saves or shares the result. Each button handler first copies both EditText values into
 * stringBatman and stringRobin, then calls writeOnDrawable for the on-screen preview or saveImage
 * for a JPEG on external storage. saveImage records the written file in the file field, and share
 * sends that file through a chooser, so a successful save must come before any share. Every render
 * starts again from the resource, so captions never pile up across refreshes.
 */
package com.selsavel.batzeeslapsrobin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

@SuppressWarnings("deprecation")
public class Editorbatman extends Activity {

	/**
	 * Preview target whose bitmap writeOnDrawable replaces on each refresh.
	 */
	ImageView preView;
	/**
	 * Last caption texts read from the two fields; they start as a single space and are
	 * overwritten on every Refresh or Save click.
	 */
	String stringBatman=" ";
	String stringRobin=" ";
	BitmapFactory.Options options;
	/**
	 * Last file written by saveImage, or null before any save or after a failed one; share reads
	 * it.
	 */
	File file;
	ByteArrayOutputStream stream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorbatman);
			
		Button refreshButton = (Button) findViewById(R.id.buttonRefresh);		
		Button saveButton=(Button) findViewById(R.id.buttonSave);		
		Button share=(Button) findViewById(R.id.buttonShare);	
		
		
		preView =(ImageView) findViewById(R.id.imageViewpreview);	 
		
		final EditText textBatman = (EditText) findViewById(R.id.editTextbatman);		
		final	EditText textRobin= (EditText) findViewById(R.id.editTextrobin); 		 
		
		// Refresh only redraws the preview and leaves file untouched, so a shared image keeps the
		// captions of the last Save, not of the last Refresh.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				stringBatman=textBatman.getText().toString(); 
				stringRobin=textRobin.getText().toString();  
				writeOnDrawable(R.drawable.batrobin, stringBatman,stringRobin);

			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				stringBatman=textBatman.getText().toString();
				stringRobin=textRobin.getText().toString();
				saveImage(R.drawable.batrobin,stringBatman,stringRobin);
					
			}
		});			
		
		share.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {
				
				try {
					
					// file stays null until saveImage has saved once in this activity instance, so
					// sharing is refused before any save and after a failed one.
					if(file==null)
						Toast.makeText(Editorbatman.this, "Please save the Image before Sharing", Toast.LENGTH_LONG).show();
					
					else share();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	
	public void writeOnDrawable(int drawableId,String xbat, String xrobin )
	{
		options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, e.g. a 1200x900 resource decodes to 600x450, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		
		// decodeResource may return an immutable bitmap and a Canvas needs a mutable one, so the
		// text is drawn on a mutable ARGB_8888 copy.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId, options).copy(Bitmap.Config.ARGB_8888, true);
		
		 Paint paint = new Paint();		
		 paint.setStyle(Paint.Style.FILL);
		 paint.setFakeBoldText(true);
		 paint.setColor(Color.WHITE);	
		 paint.setTextSize(100);	
		
		 Canvas canvas = new Canvas(bm);
		 
		 // The y value is the text baseline: the first caption starts at x=200 with its baseline
		 // 80 px from the top, and the second starts at x=10 with its baseline 40 px below the
		 // middle, e.g. 490 for a height of 900.
		 canvas.drawText(xbat,200,80,paint);		
		 canvas.drawText(xrobin,10,(bm.getHeight()/2)+40,paint );		
		 preView.setImageBitmap(bm);
		 preView.refreshDrawableState();
		 
		
		 	 
	}
	
	/**
	 * Renders exactly as writeOnDrawable does, but writes the bitmap to a file instead of showing
	 * it, so the preview is not updated.
	 */
	public void saveImage(int drawableId,String xbat, String xrobin)
	{
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId, options).copy(Bitmap.Config.ARGB_8888, true);	
		
		 Paint paint = new Paint();		
		 paint.setStyle(Paint.Style.FILL);
		 paint.setFakeBoldText(true);
		 paint.setColor(Color.WHITE);	
		 paint.setTextSize(100);		
		 
		 Canvas canvas = new Canvas(bm);
		 canvas.drawText(xbat,200,80,paint);		
		 canvas.drawText(xrobin,10,(bm.getHeight()/2)+40,paint);
 
		 String path ="/sdcard/Selsavel_Memes";
		 File myDir = new File(path);
		 // The returned boolean is ignored; if the folder still does not exist, opening the stream
		 // throws and the catch below reports it.
		 myDir.mkdirs();
		 Random generator = new Random();
		 int n = 10000;
		 // Yields 0..9999, e.g. "Image-4821.jpg"; a name already on disk is passed over for the next
		 // free number.
		 n = generator.nextInt(n);
		 String fname = "Image-" + n +".jpg";
		 // Assigned before the write and cleared if the write fails, so share() only uses the latest
		 // saved file.
		 file = new File (myDir, fname);
		while(file.exists()) file = new File (myDir, "Image-" + (++n) +".jpg");
		try 
		{
		    FileOutputStream out = new FileOutputStream(file);
		    try {
		    // JPEG at quality 90; the finally block closes the stream even when compress or flush
		    // throws.
		    bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		    out.flush();
		    } finally {
		    out.close();
		    }
		    Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();

		} 
		catch (Exception e)
		{
		    file = null;
		    Toast.makeText(this, "Image not Saved please check your SD Card", Toast.LENGTH_LONG).show();
		    e.printStackTrace();
		}
	}
		

	public void share() throws IOException
	{
		Toast.makeText(this, "Select an App to Share", Toast.LENGTH_SHORT).show();		
		// The click handler has already checked that file is not null, so the Uri points at the
		// most recently saved JPEG.
		Uri uri = Uri.fromFile(file);	
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("image/*");
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		share.putExtra(Intent.EXTRA_TEXT, " ");
		share.putExtra(Intent.EXTRA_STREAM,uri);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The chooser shows the app picker on every share instead of sending to a remembered
		// default app.
		startActivity(Intent.createChooser(share, "Select an App to share"));	
	
	}
		

}
