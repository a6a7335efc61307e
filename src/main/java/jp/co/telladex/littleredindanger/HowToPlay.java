/*
 * Shows a list of bitmaps one page at a time, with previous and next arrows, a page number label
 * and a back button. onFinishInflate binds the child views and attaches the previous, next and
 * back click listener classes. setPages must supply the list before showPage or onDirection is
 * called. onBackClicked reports completion to a Callback.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class HowToPlay extends RelativeLayout
{
    private List              pages;
    private int               currentPage;

    private Callback          listener;

    private ImageView         contentView;
    private TextView          pageLabel;
    private ImageView         leftButton;
    private ImageView         rightButton;
    private ImageView         backButton;

    public HowToPlay(Context context)
    {
        this(context, null);
    }

    public HowToPlay(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public HowToPlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public final void showPage(int page)
    {
        // An index past the end leaves the current page and image as they are, but arrow
        // visibility below is still recomputed.
        if (null != pages && page < pages.size())
        {
            currentPage = page;
            contentView.setImageBitmap((Bitmap) pages.get(currentPage));
            // The label is one-based: index 0 shows "1".
            pageLabel.setText(Integer.toString(currentPage + 1));
        }

        if (currentPage == 0)
        {
            leftButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            leftButton.setVisibility(View.VISIBLE);
        }

        // With three pages, index 2 hides the right arrow; a single page hides both arrows.
        if (currentPage == pages.size() - 1)
        {
            rightButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setPages(List pages)
    {
        this.pages = pages;
    }

    public final void setPageChangeListener(Callback listener)
    {
        this.listener = listener;
    }

    protected final void onDirection(Direction direction)
    {
        switch (direction)
        {
            case PREVIOUS:
                // Only the index is moved here; showPage then loads that page and refreshes the
                // arrows.
                currentPage = currentPage - 1;
                break;

            case NEXT:
                currentPage = currentPage + 1;
                break;

            default:
                break;
        }

        showPage(currentPage);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Children exist only once inflation finishes, so showPage relies on this method having
        // run.
        leftButton = (ImageView) findViewById(R.id.htp_img_left);
        leftButton.setOnClickListener(new PreviousClickListener(this));

        rightButton = (ImageView) findViewById(R.id.htp_img_right);
        rightButton.setOnClickListener(new NextClickListener(this));

        backButton = (ImageView) findViewById(R.id.htp_back);
        backButton.setOnClickListener(new HowToPlayClickListener(this));

        contentView = (ImageView) findViewById(R.id.htp_content);
        pageLabel = (TextView) findViewById(R.id.htp_lbl_page);
    }

    protected final void onBackClicked(View view)
    {
        // onComplete fires only for a view with the htp_back id and only when a listener is set.
        if (null != listener && view.getId() == R.id.htp_back)
        {
            listener.onComplete();
        }
    }
}
