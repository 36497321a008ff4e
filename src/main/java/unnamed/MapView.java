/*
 * Shows map images produced by a MapRenderer worker and passes input, scrolling, events and queue
 * requests on to it. The renderer delivers images through setContent as a MapListener; paint draws
 * the latest image and only then makes its viewport current, so getViewport describes what is on
 * screen. One lock guards the image, viewports, markers and offsets shared between the worker and
 * the painting thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapView extends AbstractMapView implements MapListener {
	private final MapRenderer renderer;
	private Image mapImage;
	private Bounds pendingViewport;
	private Bounds viewport;
	private final Object lock = new Object();
	private MapMarker[] markers;
	private int offsetX;
	private int offsetY;
	
    protected void releaseImage() {
    	synchronized (lock) {
    		mapImage = null;
    	}
    	
    	super.releaseImage();
    }
    
    public MapView(TileSource tileSource, AppController loader) {
        renderer = new MapRenderer(App.getInstance().getTileCache(), tileSource, loader);
        renderer.setListener(this);
        // The renderer is paused before it starts; resumeWork calls resume on it.
        renderer.pauseWorker();
        renderer.start();
    }
	
	public void enqueue(RenderTask task) {
		renderer.enqueue(new RenderTask(task));
	}
	
	public void cancelTasks() {
		renderer.clearQueue();
	}
	
	void paint(Graphics graphics) {
        synchronized (lock) {
	    	if(mapImage == null) {
	    		return;
	    	}
	    	
            final int width = mapImage.getWidth();
            final int height = mapImage.getHeight();
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, width, height);
            // The image is drawn shifted by the negated offsets, so content scrolled since the
            // last delivered image appears moved at once.
            graphics.drawRegion(mapImage, 0, 0, width, height, Sprite.TRANS_NONE, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
        	viewport = pendingViewport;
        }
	}

	void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		renderer.onSizeChanged(w, h);
	}
	
	public Bounds getViewport() {
		synchronized (lock) {
			return viewport;
		}
	}
	
	public MapMarker[] getMarkers() {
		synchronized (lock) {
			return markers;
		}
	}

	public void requestRedraw() {
		renderer.requestRedraw();
	}
	
	public void setContent(Image image, Bounds viewport, Vector markerList, int dx, int dy) {
		synchronized (lock) {
			this.mapImage = image;
			// Each delivered image subtracts its own shift from the offsets that scrollBy added;
			// scrolling by 10 and then receiving an image shifted by 10 brings offsetX back to 0.
			offsetX -= dx;
			offsetY -= dy;
			this.pendingViewport = new Bounds(viewport);
			this.markers = new MapMarker[markerList.size()];
			markerList.copyInto(this.markers);
		}
		
		onContentChanged();
	}
	
	public void resumeWork() {
		renderer.resume();
	}
	
	protected void handleInput(boolean pressed, int x, int y) {
		renderer.handleInput(pressed, x, y);
	}
	
	public void shutdown() {
		renderer.killWorker();
	}
	
	public void handleEvent(ContactRecord event) {
		renderer.handleEvent(event);
	}
	
	public void flush() {
		renderer.flush();
	}

	public void scrollBy(int dx, int dy) {
		renderer.scrollBy(dx, dy);
		
		synchronized (lock) {
			offsetX += dx;
			offsetY += dy;
		}
	}
}
