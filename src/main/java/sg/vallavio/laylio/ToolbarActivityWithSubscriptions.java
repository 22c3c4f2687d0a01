/*
 * Builds the shared observables in onCreate: the first configured product, the station list paired
 * with the service's selected item, and the product paired with the playing station. Subclasses
 * subscribe in onResume after calling super and register each subscription with addSubscriptions;
 * onPause clears them all, so each resume subscribes afresh. The getters return null until
 * super.onCreate has run.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.ConfigObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Base of the screens with a toolbar. It sets the toolbar as the action bar once the subclass has
 * set its content view, shows the product's background image, offers the configured product and
 * stations, and keeps the subscriptions made while resumed until the screen pauses.
 */
public abstract class ToolbarActivityWithSubscriptions extends AppCompatActivity {
    /**
     * Holds every subscription added while resumed. onPause clears it instead of unsubscribing it,
     * so it can still take new subscriptions after the next resume.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private Observable<Product> productObservable;
    private Observable<Tuple2<SelectedItem, List<Station>>> selectedItemWithStationObs;
    /**
     * The product with the playing station, or with null when no configured station plays.
     */
    protected Observable<Tuple2<Product, Station>> productWithStationsObs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getString(R.string.contentprovider_authority);
        productObservable = new ProductObservable(authority).create(this, getSupportLoaderManager())
                .map(new Func1<Map<String, List<Product>>, Product>() {
                    @Override
                    public Product call(Map<String, List<Product>> productsByParentId) {
                        // Only the first product is used. With none, null is emitted and the
                        // filter below drops it, so subscribers only ever receive a product.
                        List<Product> products = ConfigObservable.allItems(productsByParentId);
                        return products.isEmpty() ? null : products.get(0);
                    }
                })
                .filter(new NonNullFilter());
        // The stations map becomes one list, ready for matching by id.
        Observable<List<Station>> stationsObservable = new StationsObservable(authority).create(this, getSupportLoaderManager())
                .map(new Func1<Map<String, List<Station>>, List<Station>>() {
                    @Override
                    public List<Station> call(Map<String, List<Station>> stationsByParentId) {
                        return ConfigObservable.allItems(stationsByParentId);
                    }
                });
        // combineLatest emits only after both the service's selected item and the stations have
        // emitted, then again on each new value from either.
        selectedItemWithStationObs = Observable.combineLatest(RadioactiveServiceClient.getInstance().getSelectedItemObservable(), stationsObservable,
                new Func2<SelectedItem, List<Station>, Tuple2<SelectedItem, List<Station>>>() {
                    @Override
                    public Tuple2<SelectedItem, List<Station>> call(SelectedItem selectedItem, List<Station> stations) {
                        return new Tuple2<>(selectedItem, stations);
                    }
                });
        // Emits only once a product and a station pair have both arrived; until a product is
        // configured, it stays silent.
        productWithStationsObs = Observable.combineLatest(productObservable, selectedItemWithStationObs,
                new Func2<Product, Tuple2<SelectedItem, List<Station>>, Tuple2<Product, Station>>() {
                    @Override
                    public Tuple2<Product, Station> call(Product product, Tuple2<SelectedItem, List<Station>> selectedItemWithStations) {
                        // The loop has no break, so with duplicate ids the last match wins; when
                        // nothing matches, the station stays null.
                        Station playingStation = null;
                        for (Station station : selectedItemWithStations.getB()) {
                            if (station.getId().equals(selectedItemWithStations.getA().getPlayingStationId())) {
                                playingStation = station;
                            }
                        }
                        return new Tuple2<>(product, playingStation);
                    }
                });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is set here rather than in onCreate, because the subclass's layout exists
        // only after setContentView.
        setSupportActionBar(findViewById(getToolbarId()));
        // The screen shows its title in its own title view inside the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An id of -1 lets a subclass skip the background image.
        if (getBackgroundImageViewId() != -1) {
            final ImageView backgroundImage = findViewById(getBackgroundImageViewId());
            addSubscriptions(productObservable.subscribe(new CrashlyticsLoggingSubscriber<Product>() {
                @Override
                public void onNext(Product product) {
                    // fit and centerCrop fill the view and crop the image to the view's aspect
                    // ratio.
                    Picasso.with(ToolbarActivityWithSubscriptions.this).load(product.getBackgroundImage()).fit().centerCrop().into(backgroundImage);
                }
            }));
        }
    }

    @Override
    protected void onPause() {
        // clear unsubscribes every member and empties the composite, so no view updates arrive
        // while paused.
        subscriptions.clear();
        super.onPause();
    }

    protected void addSubscriptions(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * The playing station's colour, or the product's when no station plays.
     */
    protected Colour getPrimaryColor(Product product, Station station) {
        // Example: a playing station whose primary colour is red gives red. With no playing
        // station (the null from productWithStationsObs), the product's primary colour is used.
        return station != null ? station.getColours().getPrimary() : product.getColours().getPrimary();
    }

    protected Observable<Product> getProductObservable() {
        return productObservable;
    }

    protected Observable<Tuple2<SelectedItem, List<Station>>> getSelectedItemWithStationObs() {
        return selectedItemWithStationObs;
    }

    /**
     * The layout must contain this view, because setContentView installs it as the action bar.
     */
    public abstract int getToolbarId();

    public abstract int getTitleTextViewId();

    public abstract int getBackgroundImageViewId();
}
