/*
 * Lists the providers that offer one searched program, and launches the program on the connected
 * TV when a provider row is tapped. The constructor pulls the provider list out of the
 * ProgramDetails once. onBindViewHolder fills each row with the provider's icon (loaded through
 * Picasso, or a default drawable) and a two-line description from its first link, and wires both
 * views to launchContent. launchContent builds an EdenTile from the provider and its first link.
 * It hands the tile to the EdenProvider of whichever device DeviceManager reports as connected at
 * that moment.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.models.search.Provider;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultProviderListAdapter extends RecyclerView.Adapter {

    private static final String TAG = SearchResultProviderListAdapter.class.getSimpleName();

    private Context mContext;
    private List<Provider> providerList;
    DeviceManager deviceManager;
    private ProgramDetails mProgramDetails;


    public SearchResultProviderListAdapter(Context context, ProgramDetails programDetails) {
        mContext = context;
        mProgramDetails = programDetails;
        // The list is captured once here; getItemCount calls size() on it directly, so the details
        // passed in must carry a provider list.
        providerList = mProgramDetails.getRsp().getProgram().getProviders();
        // The singleton is fetched once, but the connected device is looked up again at each
        // launch.
        deviceManager = DeviceManager.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_provider_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // For an empty list, nothing is bound here, and getItemCount is zero anyway.
        if (providerList != null && providerList.size() > 0) {

            final Provider provider = providerList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            //Setting Icon
            if (provider.getProviderImageUrl() != null && !provider.getProviderImageUrl().isEmpty()) {
                Picasso.with(mContext)
                        .load(provider.getProviderImageUrl())
                        .into(viewHolder.imageView);
            } else {
                // A null or empty URL falls back to the bundled list icon, so a recycled row does
                // not keep the previous provider's image.
                viewHolder.imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.app_1_1_list));
            }
            //Setting Description
            StringBuilder providerDescription = new StringBuilder();
            if (provider.getLinks() != null && provider.getLinks().size() > 0) {
                // Only the first link is described, as desc1 and desc2 on two lines. With no links
                // the builder stays empty, which clears a recycled row's text.
                providerDescription.append(provider.getLinks().get(0).getDesc1()).append("\n").append(provider.getLinks().get(0).getDesc2());

            }
            if(providerDescription!=null)
                ((ViewHolder) holder).providerDescription.setText(providerDescription);
            //Add Listeners
            ((ViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                                                                   // The icon and the description both launch the same
                                                                   // provider, captured as a final local so each
                                                                   // listener keeps its own row's provider.
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       launchContent(provider);
                                                                   }
                                                               }
            );
            ((ViewHolder) holder).providerDescription.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchContent(provider);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return providerList.size();
    }

    private void launchContent(Provider provider) {
        // The name is lower-cased, so the match below ignores case. Only the first link's content
        // id is used, and a provider without links launches nothing.
        if (provider.getLinks() == null || provider.getLinks().isEmpty()) {
            return;
        }
        String appName = provider.getName().toLowerCase();
        StringBuilder actionPlayUrl = new StringBuilder();
        String contentId = provider.getLinks().get(0).getContentId();
        // For providers whose lower-cased name contains the checked substring, the content id is
        // prefixed with a deep-link parameter. The type "movie" selects the movie fragment, and
        // any other type selects the season fragment. Example: content id 123 on a movie gives
        // "--deepLinkParameter=#movie/123", while other providers get just "123".
        if (appName.contains("amazon")) {
            if (mProgramDetails.getRsp().getProgram().getType().equals("movie"))
                actionPlayUrl.append("--deepLinkParameter=#movie/");
            else actionPlayUrl.append("--deepLinkParameter=#season/");
        }
        actionPlayUrl.append(contentId);
        //Creating EdenTile
        EdenTile edenTile = new EdenTile();
        // Both the deep-link app id and the app id take the provider's app id, and the title is
        // left empty.
        edenTile.setActionPlayUrl(actionPlayUrl.toString());
        edenTile.setDeepLinkAppId(provider.getAppId());
        edenTile.setAppId(provider.getAppId());
        edenTile.setAppName(provider.getName());
        edenTile.setTitle("");
        // The connected device is resolved at tap time, not at construction, so the launch goes to
        // whichever TV is connected when the row is tapped.
        deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenContent(edenTile, true);
    }

    /**
     * Static, so it keeps no reference to the adapter; it caches the icon and description views
     * once per inflated row.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView400 providerDescription;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.search_provider_icon);
            providerDescription = (TextView400) view.findViewById(R.id.search_provider_description);

        }
    }
}
