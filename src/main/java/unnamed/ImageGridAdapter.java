/*
 * Supplies the image cells of a nine-grid view from a list of image paths and loads each one
 * through Glide at a fixed square size.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.view.NineGridView;

import java.util.List;

/**
 * 9图适配器
 */
public class ImageGridAdapter implements NineGridView.GridAdapter<String> {
  private Context context;
  private DeviceUtils loaderCallback;
  private List<String> imageUrls;
  private RequestOptions requestOptions;

  public ImageGridAdapter(Context context, RequestOptions requestOptions, DeviceUtils loaderCallback,
      List<String> imageUrls) {
    this.context = context;
    this.loaderCallback = loaderCallback;
    this.imageUrls = imageUrls;

    // The cell side is the screen width minus two 4 dp gaps and 54 dp, split in three. For
    // example, 1080 px at 3x density gives (1080-24-162)/3 = 298 px.
    int widthHeight = (DimensionUtil.getScreenWidth() - 2 * DimensionUtil.dp2px(4.0F) - DimensionUtil.dp2px(54.0F)) / 3;
    this.requestOptions = requestOptions.override(widthHeight, widthHeight);
  }

  @Override
  public int getCount() {
    // A null list shows no cells.
    return imageUrls == null ? 0 : imageUrls.size();
  }

  @Override
  public View getView(int index, View view) {
    ImageView imageView;
    // Reuses the given view when there is one. New cells fill the width, wrap their height and
    // show a background color until the image loads.
    if (view == null) {
      imageView = new ImageView(context);
      imageView.setBackgroundColor(
          ContextCompat.getColor(context, R.color.base_F2F2F2)
      );
      imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    } else {
      imageView = (ImageView) view;
    }
    String relativePath = imageUrls.get(index);
    // Full URLs, http or https, are used as they are, and other paths are appended to the media
    // host. Both get the same query suffix.
    if (relativePath.startsWith("http")) {
      Glide.with(context).load(relativePath + "?imageView2/1/w/150/h/150/q/75")
          .apply(requestOptions).into(imageView);
    } else {
      Glide.with(context).load("http://media.example/" + relativePath + "?imageView2/1/w/150/h/150/q/75")
          .apply(requestOptions).into(imageView);
    }
    return imageView;
  }
}
