/*
 * Backs a paged list: the items sit in an ArrayAdapter and, while a next page is known, one extra
 * load-more row follows them. Tapping that row, or removing the last item, hands the next
 * PagingParam to the OnMoreListener. The caller then runs a MoreApiCallback, which shows the
 * spinner, appends the page through addItem, stores the following PagingParam and notifies once.
 * isLoadingMore keeps a second request from starting before the first one ends.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPListAdapter<T> extends ArrayAdapter<T> {
	private View viewMore;
	/**
	 * Mirrors whether nextPaging is non-null; setPagingParam keeps the two in step, and getCount
	 * uses this flag to add the load-more row.
	 */
	private AtomicBoolean haveMore = new AtomicBoolean(false);

	OnMoreListener onMoreListener = null;
	List<View> emptyGoneViews = Util.newList();
	private PagingParam nextPaging = null;

	/**
	 * Set when a page request starts and cleared by MoreApiCallback on success or on error.
	 */
	AtomicBoolean isLoadingMore = new AtomicBoolean(false);

	final LayoutInflater layoutInflater;

	public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {
		@Override
		public void onError(Throwable e) {
			isLoadingMore.set(false);
			stopMoreLoading();
		}

		@Override
		public void onPrepare() {
			showMoreLoading();
		}

		@Override
		public void onSuccess(PagingList<Result> data) {
			isLoadingMore.set(false);
			// Stops each added item from notifying on its own, so the single notifyDataSetChanged
			// at the end redraws once with the new items and the new load-more state.
			setNotifyOnChange(false);
			addItem(data.getList());
			setPagingParam(data.nextPageParam());
			stopMoreLoading();
			notifyDataSetChanged();
		}

		public abstract void addItem(List<Result> result);
	}

	public PPListAdapter(Context context, int resource) {
		super(context, resource, new ArrayList<T>());
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void addEmptyGoneView(View view) {
		emptyGoneViews.add(view);
	}

	@Override
	public int getCount() {
		// With 10 items and a next page this reports 11, and position 10 is the load-more row.
		return super.getCount() + (haveMore.get() ? 1 : 0);
	}

	public int getItemCount() {
		return super.getCount();
	}

	abstract View getItemView(int position, View convertView, ViewGroup parent);

	@Override
	public int getItemViewType(int position) {
		// The ignored view type keeps ListView from recycling the load-more row into an item slot.
		return position == super.getCount() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == super.getCount() && haveMore.get()) {
			if (viewMore == null) {
				initViewMore(parent);
			}
			return viewMore;
		}
		// A recycled load-more row is not handed to the subclass as a convertView, since it does
		// not have an item layout.
		return getItemView(position, viewMore == convertView ? null : convertView, parent);
	}

	public View getViewMore() {
		return viewMore;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	private void initViewMore(ViewGroup parent) {
		viewMore = layoutInflater.inflate(R.layout.pp_row_more, parent, false);
		viewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getAndSet claims the loading flag in one step, so repeated taps start only one
				// request.
				if (onMoreListener == null || isLoadingMore.getAndSet(true)) {
					return;
				}
				if (nextPaging != null) {
					onMoreListener.onMore(nextPaging);
				}
			}
		});
	}

	/**
	 * @return whether all rows have the same height; true by default.
	 */
	public boolean isRowHasSameHeight() {
		return true;
	}

	@Override
	public void remove(T object) {
		super.remove(object);
		if (nextPaging == null) {
			return;
		}

		// One item fewer means the next page starts one position earlier, so nothing is skipped:
		// start 20 becomes 19, and the size stays the same.
		nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);

		if (getCount() == 1 && onMoreListener != null && !isLoadingMore.getAndSet(true)) {
			// only the load-more row is left, so request the next page, as a click on that row would
			onMoreListener.onMore(nextPaging);
		}
	}

	public void setListViewHeightAutoChange(final ListView lv) {
		// Item changes no longer notify on their own, so the observer below runs only when
		// notifyDataSetChanged is called.
		setNotifyOnChange(false);
		this.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// isEmpty counts the load-more row, so the list hides only when there are no items
				// and no next page.
				int visibility = isEmpty() ? View.GONE : View.VISIBLE;
				lv.setVisibility(visibility);
				for (View goneView : emptyGoneViews) {
					goneView.setVisibility(visibility);
				}
				if (!isEmpty()) {
					Utility.setListViewHeightBasedOnChildren(lv, isRowHasSameHeight());
				}
			}
		});
	}

	public void setOnMoreListener(OnMoreListener listener) {
		this.onMoreListener = listener;
	}

	public void setPagingParam(PagingParam newPaging) {
		// A start past 1000 ends paging: a start of 1001 gives no next page and drops the
		// load-more row.
		if (newPaging == null || 1000 < newPaging.start) {
			this.nextPaging = null;
		} else {
			this.nextPaging = newPaging;
		}
		haveMore.set(nextPaging != null);
	}

	public void setViewMore(View v) {
		viewMore = v;
	}

	public void showMoreLoading() {
		if (getViewMore() == null) {
			// Does nothing until the load-more row has been inflated or set.
			return;
		}
		getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.GONE);
		getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.VISIBLE);
	}

	public void stopMoreLoading() {
		if (getViewMore() == null) {
			return;
		}
		getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.VISIBLE);
		getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.GONE);
	}
}
