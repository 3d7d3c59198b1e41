/*
 * Provides a search bar with two text fields, one for a merchant or category and one for a
 * location. Each field has a clear icon shown only while it is focused and non-empty. The view
 * holds a SearchShop: setSearch stores it, and updateViews copies it into the fields and styles
 * the location field, which gets accent colouring and a near-me icon when searching at the user's
 * current location. Typing, focus changes and the clear icons turn into calls on optional
 * listeners, and Enter in either field asks the SearchExecuteListener to run the search. The
 * SearchShop is saved and restored with the view's instance state through the nested State parcel.
 */
package com.valtavio.consumer.features.merchants.views.toolbarviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.search.SearchExecuteListener;
import com.valtavio.consumer.features.search.models.SearchShop;

public class ShopSearchView extends ConstraintLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    public static final String TAG = ShopSearchView.class.getSimpleName();
    public EditText merchantEditText;
    public ImageView merchantEditTextClearIcon;
    public EditText locationEditText;
    public ImageView locationEditTextClearIcon;
    /**
     * Current search parameters; the constructor and setSearch both reject null, and the accessors
     * and updateViews dereference it without checks.
     */
    public SearchShop search;
    public LocationSearchTypedListener locationSearchTypedListener;
    public MerchantSearchClearedListener merchantSearchClearedListener;
    public MerchantSearchTypedListener merchantSearchTypedListener;
    public SearchExecuteListener searchExecuteListener;

    public ShopSearchView(Context context, SearchShop searchParams) {
        super(context);

        if(searchParams == null) {
            throw new IllegalArgumentException();
        }

        this.search = searchParams;

        // A fixed id lets the framework save and restore this view's instance state, which it does
        // only for views that have an id.
        setId(R.id.searchview_merchants);

        LayoutInflater.from(getContext()).inflate(R.layout.shop_search, this, true);

        merchantEditText = findViewById(R.id.edittext);
        merchantEditTextClearIcon = findViewById(R.id.imageview);
        locationEditText = findViewById(R.id.edittext2);
        locationEditTextClearIcon = findViewById(R.id.imageview2);

        merchantEditText.setOnFocusChangeListener(this);
        merchantEditText.setOnKeyListener(this);
        locationEditText.setOnFocusChangeListener(this);
        locationEditText.setOnKeyListener(this);
        merchantEditTextClearIcon.setOnClickListener(this);
        locationEditTextClearIcon.setOnClickListener(this);

        merchantEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The listener hears only changes made while the field has focus, so text placed
                // by setTextOnMerchantEditText into an unfocused field is not reported.
                if(merchantEditText.hasFocus() && merchantSearchTypedListener != null) {
                    //send the text to any interested party
                    merchantSearchTypedListener.onMerchantSearchTyped(String.valueOf(s));
                }

                if(s.length() > 0 && merchantEditText.hasFocus()) {
                    //show the clear icon
                    merchantEditTextClearIcon.setVisibility(View.VISIBLE);
                } else {
                    //hide the clear icon
                    merchantEditTextClearIcon.setVisibility(View.GONE);
                }
            }
        });

        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Black text marks the normal style, and any other colour means the
                // current-location style is applied. The first edit of that text therefore
                // switches the field back to black text with the pin icon. The test works because
                // styleLocationEditTextForNonCurrentLocation is where black is set.
                if(getContext().getColor(R.color.black) != locationEditText.getCurrentTextColor()) {
                    styleLocationEditTextForNonCurrentLocation();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(locationEditText.hasFocus() && null != locationSearchTypedListener) {
                    //send the text to any interested party
                    locationSearchTypedListener.onLocationSearchTyped(String.valueOf(s));
                }

                if(s.length() > 0 && locationEditText.hasFocus()) {
                    //show the clear icon
                    locationEditTextClearIcon.setVisibility(View.VISIBLE);
                } else {
                    //hide the clear icon
                    locationEditTextClearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    //helper method
    public static String createLatLongString(@NonNull Context context, @NonNull Location location) {
        // Formats the coordinates through a string resource. getLocationSearchQuery produces the
        // same string again to recognise that the field still shows coordinates rather than typed
        // text.
        return context.getResources().getString(
                R.string.shop_search_location_lat_long,
                location.getLatitude(),
                location.getLongitude()
        );
    }

    //***************************** Accessor methods ****************************************************

    public String getLocationSearchQuery() {
        // Returns only free text: null when the field shows the current-location label, shows
        // exactly the coordinate string of the search location, or its Editable is null.
        String locationQuery = null;

        if(locationEditText.getText() != null) {
            String editTextContents = locationEditText.getText().toString();

            // Exact, case-sensitive match with the label, whereas onFocusChange compares ignoring
            // case; editing even one character makes the text count as a query.
            boolean currentLocationSpecified = getResources().getString(R.string.shop_search_current_location).equals(editTextContents);
            boolean latitudeLongitudeSpecified = search.getSearchLocation() != null && editTextContents.equals(createLatLongString(getContext(), search.getSearchLocation()));

            if(!currentLocationSpecified && !latitudeLongitudeSpecified) {
                locationQuery = editTextContents;
            }
        }

        return locationQuery;
    }

    public String getMerchantSearchQuery() {
        if(merchantEditText.getText() != null) {
            return merchantEditText.getText().toString();
        } else {
            return null;
        }
    }

    //****************************** View.OnClickListener *****************************************************
    @Override
    public void onClick(View v) {
        // Clearing the merchant field also notifies the cleared listener, while clearing the
        // location field has no matching callback. The empty setText runs the text watchers, which
        // hide the icon because the text is now empty.
        if(merchantEditTextClearIcon == v) {
            merchantEditText.setText("");
            merchantEditText.requestFocus();
            if(merchantSearchClearedListener != null) {
                merchantSearchClearedListener.onMerchantSearchCleared();
            }
        } else if(locationEditTextClearIcon == v) {
            locationEditText.setText("");
            locationEditText.requestFocus();
        }
    }

    //***************************** View.OnFocusChangeListener ********************************************
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(merchantEditText == v) {
            if(hasFocus) {
                // Gaining focus brings back the clear icon if there is text, since losing focus
                // hid it.
                if(merchantEditText.getText().length() > 0) {
                    merchantEditTextClearIcon.setVisibility(View.VISIBLE);
                }

                // Reports the current text on focus as if it had been typed, so the listener can
                // react as soon as the field is entered, even without a change.
                if(merchantSearchTypedListener != null) {
                    //TODO replace with a callback to inform the merchant search has gained focus?
                    merchantSearchTypedListener.onMerchantSearchTyped(merchantEditText.getText().toString());
                }

            } else {
                merchantEditTextClearIcon.setVisibility(View.GONE);
            }
        } else if(locationEditText == v) {
            if(hasFocus) {
                if(locationEditText.getText().length() > 0) {
                    locationEditTextClearIcon.setVisibility(View.VISIBLE);
                }

                //check if the Current Location string is set in the location EditText
                //if so, we will clear it to allow the user to type
                if(getResources().getString(R.string.shop_search_current_location).toLowerCase().equals(locationEditText.getText().toString().toLowerCase())) {
                    locationEditText.setText("");
                }

                if(locationSearchTypedListener != null) {
                    locationSearchTypedListener.onLocationSearchTyped(locationEditText.getText().toString());
                }
            } else {
                locationEditTextClearIcon.setVisibility(View.GONE);
            }
        }
    }

//****************************** View.OnKeyListener *****************************************************

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is consumed, and it starts the search if a listener is set.
        // Returning true keeps the field from handling that key-down itself; other keys and the
        // key-up go on to default handling.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if(searchExecuteListener != null) {
                searchExecuteListener.executeSearch();
            }
            return true;
        }
        return false;
    }

//******************************** State Helper ********************************************************
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof State)) {
            super.onRestoreInstanceState(state);
            return;
        }

        State savedState = (State) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the search object is restored here; this method does not refill the text fields.
        this.search = savedState.savedSearch;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();
        State ss = new State(superState);

        ss.savedSearch = this.search;

        return ss;
    }

    //***************************** Mutator Methods ****************************************************

    public void setLocationSearchListener(LocationSearchTypedListener locationSearchListener) {
        this.locationSearchTypedListener = locationSearchListener;
    }

    public void setMerchantSearchClearedListener(MerchantSearchClearedListener merchantSearchClearedListener) {
        this.merchantSearchClearedListener = merchantSearchClearedListener;
    }

    public void setMerchantSearchTypedListener(MerchantSearchTypedListener merchantSearchListener) {
        this.merchantSearchTypedListener = merchantSearchListener;
    }

    /**
     * Carries the SearchShop across instance-state save and restore, alongside the superclass
     * state.
     */
    public static class State extends BaseSavedState {

        public SearchShop savedSearch;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state; the Parcel constructor reads it back in the same
            // order, and the two must stay in step.
            out.writeParcelable(this.savedSearch, flags);
        }

        //required field that makes Parcelables from a Parcel
        public static final Creator<State> CREATOR =
                new Creator<State>() {
                    public State createFromParcel(Parcel in) {
                        return new State(in);
                    }

                    public State[] newArray(int size) {
                        return new State[size];
                    }
                };

        public State(Parcelable superState) {
            super(superState);
        }

        public State(Parcel in) {
            super(in);
            this.savedSearch = in.readParcelable(SearchShop.class.getClassLoader());
        }
    }

    public void setSearch(@NonNull SearchShop search) {
        if(search == null) {
            throw new IllegalArgumentException();
        }
        this.search = search;
        updateViews();
    }

    public void setSearchExecuteListener(SearchExecuteListener searchExecuteListener) {
        this.searchExecuteListener = searchExecuteListener;
    }

    public void setTextOnLocationEditText() {
        // Priority: the current-location label first, then the coordinate string when there is a
        // location but no typed query, otherwise the stored query text. For example, no query, a
        // location set and not at current location gives the coordinate string.
        if(search.searchAtUsersCurrentLocation()) {
            locationEditText.setText(R.string.shop_search_current_location);
        } else if(TextUtils.isEmpty(search.getLocationQuery()) && search.getSearchLocation() != null) {
            locationEditText.setText(createLatLongString(getContext(), search.getSearchLocation()));
        } else {
            locationEditText.setText(search.getLocationQuery());
        }
    }

    public void setTextOnMerchantEditText() {
        // Merchant text wins over category text, which wins over the free-text query. If merchant
        // and category are null and the query is empty or null, the field keeps its existing text.
        if(search.getMerchant() != null) {
            merchantEditText.setText(search.getMerchant().getText());
        } else if(search.getCategory() != null) {
            merchantEditText.setText(search.getCategory().getText());
        } else if(!TextUtils.isEmpty(search.getMerchantQuery())){
            merchantEditText.setText(search.getMerchantQuery());
        }
    }

    public void styleLocationEditText() {
        // Current-location searches get accent-coloured text and a near-me icon; this non-black
        // colour is what the location text watcher later detects.
        if(search.searchAtUsersCurrentLocation()) {
            locationEditText.setTextColor(getContext().getColor(R.color.color_accent));
            Drawable icon = getContext().getDrawable(R.drawable.ic_near_me_black_24dp);
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            icon.mutate().setTint(getContext().getColor(R.color.color_accent));
            locationEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        } else {
            styleLocationEditTextForNonCurrentLocation();
        }
    }

    /**
     * Being final, the call from the constructor's text watcher cannot reach a subclass override.
     * It sets black text, the colour the watcher tests for, plus a dark gray pin icon.
     */
    public final void styleLocationEditTextForNonCurrentLocation() {
        locationEditText.setTextColor(getContext().getColor(R.color.black));
        Drawable icon = getContext().getDrawable(R.drawable.ic_location_on_black_24dp);
        icon.mutate().setTint(getContext().getColor(R.color.gray_dark));
        locationEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public void updateViews() {
        // The styling step must run after the location text is set: setting text runs the watcher,
        // which would otherwise reset a freshly applied current-location style back to black.
        setTextOnMerchantEditText();
        setTextOnLocationEditText();
        styleLocationEditText();
    }

    //************************** Interface Definitions ****************************************************
    public interface LocationSearchTypedListener {
        /**
         * Receives the location field's text on each change while focused and whenever the field
         * gains focus.
         */
        void onLocationSearchTyped(String locationSearchText);
    }

    /**
     * Called only when the merchant clear icon is tapped, not when typing empties the field.
     */
    public interface MerchantSearchClearedListener {
        void onMerchantSearchCleared();
    }

    public interface MerchantSearchTypedListener {
        /**
         * Receives the merchant field's text on each change while focused and whenever the field
         * gains focus.
         */
        void onMerchantSearchTyped(String merchantSearchText);
    }
}
