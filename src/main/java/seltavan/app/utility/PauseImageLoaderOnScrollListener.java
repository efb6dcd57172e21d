package seltavan.app.utility;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader while a list is dragged or flung, as chosen, and resumes it when the
 * list comes to rest.
 */
public class PauseImageLoaderOnScrollListener extends RecyclerView.OnScrollListener {
  private final ImageLoader imageLoader;
  private final boolean pauseOnScroll;
  private final boolean pauseOnFling;

  public PauseImageLoaderOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
    this.imageLoader = imageLoader;
    this.pauseOnScroll = pauseOnScroll;
    this.pauseOnFling = pauseOnFling;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    switch (newState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        imageLoader.resume();
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        if (pauseOnScroll) {
          imageLoader.pause();
        }
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        if (pauseOnFling) {
          imageLoader.pause();
        }
        break;
    }
  }
}
