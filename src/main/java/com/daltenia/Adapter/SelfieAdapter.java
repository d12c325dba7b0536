/*
 * RecyclerView adapter that lists photo records, each shown with a picture, a message naming the
 * app and a time string. When headerShown is true it adds a header row at position 0 and a rate
 * footer after the last record, and every record position shifts by one. getItemViewType,
 * getItemCount and onBindViewHolder all work from this same layout. Tapping a record opens
 * ExpandIntruderActivity with the record's fields, and the footer opens the store page for this
 * package.
 */
package com.daltenia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import norsatro.app.lock.photovodeo.daltenia.ExpandIntruderActivity;
import norsatro.app.lock.photovodeo.daltenia.R;

public class SelfieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    public Context context;
    /**
     * Controls the header and the footer together: with n records the list has n + 2 rows when
     * true and n rows when false.
     */
    public boolean headerShown;
    private ArrayList<SelfieModel> dataSet;

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public Button rateButton;
        public View rateLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.textView1);
            this.rateButton = (Button) itemView.findViewById(R.id.button1);
            this.rateLayout = itemView.findViewById(R.id.llRate);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.textView1);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView timeText;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tvTitle);
            this.timeText = (TextView) view.findViewById(R.id.tvTime);
            this.image = (ImageView) view.findViewById(R.id.imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position;
                    // The header takes row 0, so row 3 maps to record index 2; without the header
                    // the row is the index.
                    if (MyViewHolder.this.getOuter().headerShown) {
                        position = MyViewHolder.this.getLayoutPosition() - 1;
                    } else {
                        position = MyViewHolder.this.getLayoutPosition();
                    }
                    SelfieModel model = (SelfieModel) SelfieAdapter.getDataSet(SelfieAdapter.this).get(position);
                    Intent intent = new Intent(SelfieAdapter.this.context, ExpandIntruderActivity.class);
                    intent.putExtra("path", model.path);
                    intent.putExtra("time", model.time);
                    intent.putExtra("appName", model.appName);
                    intent.putExtra("pos", position);
                    // The flag lets startActivity work even when the stored context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SelfieAdapter.this.context.startActivity(intent);
                }
            });
        }

        final SelfieAdapter getOuter() {
            return SelfieAdapter.this;
        }
    }

    public SelfieAdapter(Context context, ArrayList<SelfieModel> data, boolean headerShown) {
        this.dataSet = data;
        this.context = context;
        this.headerShown = headerShown;
    }

    /**
     * Static accessor returning the raw list, so callers cast each element to SelfieModel.
     */
    public static ArrayList getDataSet(SelfieAdapter adapter) {
        return adapter.dataSet;
    }

    /**
     * Removes both the header and the footer, because both depend on this flag.
     */
    public void removeHeader() {
        this.headerShown = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Without the header there is no footer either, so every row is a record.
        if (!this.headerShown) {
            return TYPE_ITEM;
        }
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionFooter(int position) {
        // The footer is the row after the last record: with 3 records and the header shown, rows
        // run 0 to 4 and row 4 is the footer. With an empty list the count is 2, so row 1 is the
        // footer.
        return position == this.dataSet.size() + 1;
    }

    @Override
    public int getItemCount() {
        if (this.headerShown) {
            return this.dataSet.size() + 2;
        }
        return this.dataSet.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no per-row data to bind.
        if (holder instanceof HeaderViewHolder) {
            return;
        }

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A new listener is built on each bind and shared by the button and its surrounding
            // layout, so either one opens the store page for this app's package.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToMarket = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + SelfieAdapter.this.context.getPackageName()));
                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SelfieAdapter.this.context.startActivity(goToMarket);
                }
            };
            footerHolder.rateButton.setOnClickListener(clickListener);
            footerHolder.rateLayout.setOnClickListener(clickListener);
        } else if (holder instanceof MyViewHolder) {

            MyViewHolder myViewHolder = (MyViewHolder) holder;
            TextView titleText = myViewHolder.title;
            TextView timeText = myViewHolder.timeText;
            ImageView imageView = myViewHolder.image;

            // The same one-row shift used by the click handler maps the row to its record.
            SelfieModel model = this.dataSet.get(this.headerShown ? position - 1 : position);
            titleText.setText("This guy is trying to break in your " + model.appName + " security. we catch him.");
            timeText.setText(model.time);

            Glide.with(this.context).
                    load(model.path).centerCrop().into(imageView);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_header, parent, false));
        }

        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_rate_item, parent, false));
        }
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intr_rawitem, parent, false));
    }
}
