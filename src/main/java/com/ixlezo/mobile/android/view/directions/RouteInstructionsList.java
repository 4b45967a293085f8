/*
 * A FrameLayout that shows a route summary header (duration, distance and a "via" line) above a
 * scrolling list of route instructions, filled from a Route and its start and end locations. Every
 * constructor runs inflate, which binds the views through ButterKnife and attaches the adapter, a
 * layout manager and a scroll listener that toggles the drop shadow. setRoute stores the route and
 * endpoints and calls bindData, which writes the header text and makes the adapter reload; the
 * adapter reads those same fields for its count and rows. Row taps go to the listener from
 * setListener, and header taps to the one from setHeaderClickedListener.
 */
package com.ixlezo.mobile.android.view.directions;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.DirectionsUtils;
import com.ixlezo.mobile.android.util.ItemSelectedListener;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.holder.RouteInstructionViewHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteInstructionsList extends FrameLayout {
  @Bind(R.id.text_distance) TextView mDistance;
  @Bind(R.id.text_duration) TextView mDuration;
  @Bind(R.id.text_roads) TextView mRoads;
  @Bind(R.id.drop_shadow) View mDropShadow;
  @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
  @Bind(R.id.header) View mHeader = null;

  /**
   * Current route and endpoints, shared by bindData and the adapter; a null route means an empty
   * list and a blank header.
   */
  Route mRoute = null;
  DirectionsLocation mStart = null;
  DirectionsLocation mEnd = null;

  /**
   * Gets the adapter position of a tapped row; while null, taps do nothing.
   */
  ItemSelectedListener<Integer> mListener = null;

  public RouteInstructionsList(Context context) {
    super(context);
    inflate();
  }

  public RouteInstructionsList(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate();
  }

  public RouteInstructionsList(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RouteInstructionsList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    inflate();
  }

  /**
   * Shared by all four constructors. The layout has to be inflated into this view before
   * ButterKnife.bind, because binding finds the views among this view's children. mAdapter is
   * already set here because field initializers run before the constructor body.
   */
  void inflate() {
    LayoutInflater.from(getContext()).inflate(R.layout.route_instruction_list, this);
    ButterKnife.bind(this);

    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Show the shadow only while the list is scrolled away from its top
        if (recyclerView.canScrollVertically(-1))
          mDropShadow.setVisibility(View.VISIBLE);
        else
          mDropShadow.setVisibility(View.GONE);
      }
    });
  }

  /**
   * mHeader is bound in inflate during construction, so it can be used from then on.
   */
  public void setHeaderClickedListener(OnClickListener listener) {
    mHeader.setOnClickListener(listener);
  }

  public void setListener(ItemSelectedListener<Integer> listener) {
    mListener = listener;
  }

  /**
   * Compares by reference. Passing the same objects again skips the rebind even if their contents
   * changed. On a fresh view all three fields are null, so setRoute(null, null, null) does
   * nothing.
   */
  public void setRoute(Route route, DirectionsLocation start, DirectionsLocation end) {
    if (mRoute != route || mStart != start || mEnd != end) {
      mRoute = route;
      mStart = start;
      mEnd = end;
      bindData();
    }
  }

  /**
   * Holds no copy of the instructions and reads mRoute on demand, so every change to mRoute must
   * be followed by notifyDataSetChanged, which bindData does.
   */
  private RecyclerView.Adapter<RouteInstructionViewHolder> mAdapter = new RecyclerView.Adapter<RouteInstructionViewHolder>() {
    @Override
    public RouteInstructionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return RouteInstructionViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(RouteInstructionViewHolder holder, final int position) {
      // The holder gets the whole route and the row index rather than a single instruction, along
      // with the start and end locations.
      holder.setData(mRoute, position, mStart, mEnd);

      // A new listener is attached on each bind. The captured position stays right because the
      // list only changes through full notifyDataSetChanged reloads.
      holder.itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null)
            mListener.onItemSelected(position);
        }
      });
    }

    @Override
    public int getItemCount() {
      // One row per instruction; zero rows when there is no route.
      return mRoute == null ? 0 : mRoute.getInstructions().length;
    }
  };

  /**
   * Builds the "via" text. In transit mode the first transit short name wins. Otherwise only
   * instructions with a street name or a transit long name count: none gives "", one gives its
   * name, and two or more give the names of the two longest. For lengths 120, 900 and 450 the
   * result names the 900 one, then the 450 one.
   */
  private String roadsString(Context ctx, final Route route) {
    // Transit mode: name the first transit line that has a short name
    if (route.getMode() == RoutingRequest.MODE_TRANSIT) {
      // If no instruction has a transit short name, control falls through to the general rules
      // below.
      for (RouteInstruction instruction : route.getInstructions()) {
        if (instruction.transitInfo != null && !StringUtils.isEmpty(instruction.transitInfo.shortName))
          return ctx.getString(R.string.directions_via_one, instruction.transitInfo.shortName);
      }
    }

    List<RouteInstruction> filtered = CollectionUtils.filter(Arrays.asList(route.getInstructions()), new CollectionUtils.Filter<RouteInstruction>() {
      @Override
      public boolean filter(RouteInstruction info) {
        // && binds tighter than ||, so an instruction counts if it has a non-empty street name
        // array or a transit long name.
        return info.streetNames != null && info.streetNames.length > 0 ||
               info.transitInfo != null && !StringUtils.isEmpty(info.transitInfo.longName);
      }
    });

    if (filtered.size() == 0) {
      return "";
    } else if (filtered.size() == 1) {
      RouteInstruction only = filtered.get(0);
      // Prefers the first street name; otherwise the filter guarantees a non-empty transit long
      // name.
      String onlyStr = (only.streetNames != null && only.streetNames.length != 0) ?
          only.streetNames[0] : only.transitInfo.longName;
      return ctx.getString(R.string.directions_via_one, onlyStr);
    }

    // Longest instructions first
    Collections.sort(filtered, new Comparator<RouteInstruction>() {
      @Override
      public int compare(RouteInstruction lhs, RouteInstruction rhs) {
        // Negated to sort by descending length. Collections.sort is stable, so instructions of
        // equal length keep their route order.
        return -Float.compare(lhs.length, rhs.length);
      }
    });

    RouteInstruction first = filtered.get(0);
    RouteInstruction second = filtered.get(1);
    // Uses the same name choice as the single-instruction case.
    String firstStr = (first.streetNames != null && first.streetNames.length != 0) ?
        first.streetNames[0] : first.transitInfo.longName;
    String secondStr = (second.streetNames != null && second.streetNames.length != 0) ?
        second.streetNames[0] : second.transitInfo.longName;
    return ctx.getString(R.string.directions_via_two, firstStr, secondStr);
  }

  /**
   * With a null route the header text is blanked. Both branches reload the adapter, and
   * getItemCount then returns 0 rows for a null route.
   */
  private void bindData() {
    if (mRoute != null) {
      mDuration.setText(DirectionsUtils.secondsToString(getContext(), mRoute.getDuration()));
      mDistance.setText(DirectionsUtils.distanceString(getContext(), mRoute.getUnits(), mRoute.getDistance()));
      mRoads.setText(roadsString(getContext(), mRoute));
      mAdapter.notifyDataSetChanged();
    } else {
      mDuration.setText("");
      mDistance.setText("");
      mRoads.setText("");
      mAdapter.notifyDataSetChanged();
    }
  }
}
