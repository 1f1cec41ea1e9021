/*
 * Draws decoded YUV frames with OpenGL ES 2.0 on demand. update(w, h) allocates the Y, U and V
 * planes and fits the picture to the screen. The byte version of update copies plane data and
 * requests a render. onDrawFrame then uploads the planes as textures through MyGLProgram and draws
 * them. Plane buffers and video size are replaced and read under the renderer's monitor, so
 * onDrawFrame sees buffers and dimensions from the same update. The fit is recomputed whenever the
 * surface size changes.
 */
package com.xm.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.xm.utils.OutputDebug;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer
{
	private static final String MYLOG = "MyGLRenderer";
	private MyGLSurfaceView mTargetSurface;
	private MyGLProgram prog = new MyGLProgram(0);
	private int mScreenWidth;
	private int mScreenHeight;
	private int mVideoWidth;
	private int mVideoHeight;
    private ByteBuffer y_data;
    private ByteBuffer u_data;
    private ByteBuffer v_data;
    
	public MyGLRenderer(MyGLSurfaceView surface)
	{
		mTargetSurface = surface;
	}
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	OutputDebug.OutputDebugLogD(MYLOG, "GLFrameRenderer :: onSurfaceCreated");
        // Ignore the passed-in GL10 interface, and use the GLES20
        // class's static methods instead.
        if (!prog.isProgramBuilt()) {
        	// The program is built once; later surface creations reuse it while isProgramBuilt
        	// reports true.
        	prog.buildProgram();
        	OutputDebug.OutputDebugLogD(MYLOG, "GLFrameRenderer :: buildProgram done");
        }
        
        OutputDebug.OutputDebugLogD(MYLOG, "========> mTargetSurface Width="+mTargetSurface.getWidth()+"Height="+mTargetSurface.getHeight());
        
        mScreenWidth = mTargetSurface.getWidth();
        mScreenHeight = mTargetSurface.getHeight();
        
        // Frames are drawn only after requestRender, which the byte update calls for each new
        // frame.
        mTargetSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	OutputDebug.OutputDebugLogD(MYLOG, "GLFrameRenderer :: onSurfaceChanged width:"+width+"height:"+height);
    	mScreenWidth = width;
        mScreenHeight = height;
        // Refits the quad to the new screen shape using the current video size. Before any video
        // size is known, w and h are 0 and update changes nothing.
        update(mVideoWidth, mVideoHeight);
        GLES20.glViewport( 0, 0, width, height );
    }
    

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
        	// Nothing is drawn until update(w, h) has allocated the planes.
        	if (y_data != null) {
             // reset position, have to be done
             y_data.position(0);
             u_data.position(0);
             v_data.position(0);
             prog.buildTextures(y_data, u_data, v_data, mVideoWidth, mVideoHeight);
             GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);         
             GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
             prog.drawFrame();
             GLES20.glFlush();
         }
        }
    }
    
    /**
     * Sends MyGLProgram a quad in clip coordinates that keeps the video aspect inside the screen,
     * then reallocates the planes only if the video size changed.
     */
    public void update(int w, int h) {
    	float f2;
    	OutputDebug.OutputDebugLogD(MYLOG, "==============================> update width="+w+"height="+h);
    	OutputDebug.OutputDebugLogD(MYLOG, "========> update mScreenWidth="+mScreenWidth+"mScreenHeight="+mScreenHeight);
        if(w > 0 && h > 0) {
        	OutputDebug.OutputDebugLogD(MYLOG, "update --->1");
        	if( mScreenWidth > 0 && mScreenHeight > 0 )
           {
        		OutputDebug.OutputDebugLogD(MYLOG, "update --->2");
               // Both ratios are height over width. A 1920x1080 screen gives f1=0.5625 and 640x480
               // video gives f2=0.75, so the f1<f2 branch scales width to 0.75 and the quad spans
               // x from -0.75 to 0.75 at full height.
               float f1 = (float)mScreenHeight/(float)mScreenWidth;
               f2 = (float)h/(float)w;

               OutputDebug.OutputDebugLogD(MYLOG, "update ---> f1="+f1 + "f2=" +f2);
               if( f1 == f2 ) //全屏显示
               {
            	   OutputDebug.OutputDebugLogD(MYLOG, "update --->f1==f2 ");
            	   // Equal ratios use the full-screen quad.
            	   prog.createBuffers(MyGLProgram.squareVertices);
               }
               else if( f1 < f2 )//按高缩放
               {
            	OutputDebug.OutputDebugLogD(MYLOG, "update --->f1<f2 ");
               	float widScale = f1/f2;
               	prog.createBuffers(new float[] { -widScale, -1.0f,   // 0 bottom left
           			 widScale, -1.0f,   // 1 bottom right
           			-widScale,  1.0f,   // 2 top left
           			 widScale,  1.0f }  // 3 top right
                   	    );	
               }
               else if( f1 > f2 )//按宽缩放
               {
            	   OutputDebug.OutputDebugLogD(MYLOG, "update --->f1>f2 ");
            	   // Here the video is relatively wider than the screen, so the quad keeps full
            	   // width and its height shrinks to f2/f1.
            	   float heightScale = f2/f1;
            	   prog.createBuffers(new float[] { -1.0f, -heightScale,   // 0 bottom left
         			 1.0f, -heightScale,   // 1 bottom right
         			-1.0f, heightScale,   // 2 top left
         			1.0f, heightScale }  // 3 top right
                 	    );	
               }        
           }
        	
	        if (w != mVideoWidth || h != mVideoHeight) {
	        	
	        	OutputDebug.OutputDebugLogD(MYLOG, "=======> update mVideoWidth="+mVideoWidth+"mVideoHeight="+mVideoHeight);
	        	
	            // The planes follow a 4:2:0 layout, with U and V each a quarter of Y; 640x480
	            // gives 307200 and 76800 bytes.
	            int yarraySize = w * h;
	            int uvarraySize = yarraySize / 4;            
	            synchronized (this) {
	                this.mVideoWidth = w;
	                this.mVideoHeight = h;
	                y_data = ByteBuffer.allocate(yarraySize);
	                u_data = ByteBuffer.allocate(uvarraySize);
	                v_data = ByteBuffer.allocate(uvarraySize);
	            }
	        }
        }       
        
        OutputDebug.OutputDebugLogD(MYLOG, "==============================> update End");
    	
    }
    
    /**
     * Copies each plane into its buffer from the start. A null source or a plane not yet allocated
     * is left unchanged. Sizes must fit the capacity set by update(w, h), or put throws
     * BufferOverflowException. The render is requested after the lock is released.
     */
    public void update(byte[] ydata,int ysize,byte[] udata, int usize,byte[] vdata, int vsize)
    {
        synchronized (this) 
        {
        	if(y_data != null && ydata != null)
        	{
				y_data.clear();
				y_data.put(ydata, 0, ysize);
        	}
        	if(u_data != null && udata != null)
        	{
        		u_data.clear();
        		u_data.put(udata, 0, usize);
        	}
        	if(v_data != null  && vdata != null)
        	{
        		v_data.clear();
        		v_data.put(vdata, 0, vsize);
        	}
        }
        mTargetSurface.requestRender();
    }
    
    /**
     * Resets only each buffer's position and limit; the pixel bytes stay in place.
     */
    public void clear()
    {
    	if(y_data != null)
    		y_data.clear();
    	if(u_data != null)
    		u_data.clear();
    	if(v_data != null)
    		v_data.clear();
    }

}
