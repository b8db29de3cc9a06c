/*
 * Runs each traffic picker activity on its own, with the list passed in its intent and built by
 * Gson from short JSON, and checks both ways out of it. The back button finishes with
 * RESULT_CANCELED; tapping a row finishes with RESULT_OK and the row's item as JSON under a result
 * key, which the test parses back. A separate test checks that the district adapter's getClear
 * empties the list the caller passes in.
 */
package com.nornerix.microbanking.trafficPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.trafficPayment.adapter.TrafficDistrictListAdapter;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictDetails;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The province and district pickers that the traffic chit screen starts. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private static <T> ArrayList<T> parse(Class<T> type, String json) {
        // TypeToken.getParameterized builds the ArrayList<T> type at run time, because T is
        // erased; Gson's fromJson reads leniently, which the unquoted keys and single-quoted
        // strings in these tests rely on.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /** Taps the second row and gives the JSON returned under resultKey; the back button of a second copy closes it. */
    private static String pick(Class<? extends Activity> picker, String listKey, ArrayList<?> items, int listId, String resultKey) {
        // An ArrayList resolves to the Serializable overload of putExtra; the same intent serves
        // both picker copies.
        Intent intent = new Intent().putExtra(listKey, items);
        Activity back = Robolectric.buildActivity(picker, intent).setup().get();
        back.findViewById(R.id.backBtn).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        // Idling the main looper lets the RecyclerView lay out its rows; until then the view
        // holder at position 1 can be null.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(resultKey);
    }

    @Test
    public void eachPickerReturnsTheTappedItemAsJsonAndItsBackButtonCloses() {
        // The second row is tapped, so the JSON returned must carry Bagmati, P3 and isDistrict
        // true.
        TrafficProvinceListDetails province = new Gson().fromJson(pick(TrafficProvinceListActivity.class, "provinceItems",
                parse(TrafficProvinceListDetails.class, "[{name:'Koshi',code:'P1'},{name:'Bagmati',isDistrict:true,code:'P3'}]"),
                R.id.trafficProvinceRV, "provinceItem"), TrafficProvinceListDetails.class);
        assertEquals("Bagmati P3 true", province.getName() + " " + province.getCode() + " " + province.getIsDistrict());

        // Likewise the second district row is tapped, so Lalitpur with value 25 must come back.
        TrafficDistrictDetails district = new Gson().fromJson(pick(DistrictListActivity.class, "districtItems",
                parse(TrafficDistrictDetails.class, "[{display:'Kathmandu',value:'27'},{display:'Lalitpur',value:'25'}]"),
                R.id.trafficDistrictRV, "districtItem"), TrafficDistrictDetails.class);
        assertEquals("Lalitpur 25", district.getDisplay() + " " + district.getValue());
    }

    @Test
    public void getClearEmptiesTheCallersList() {
        ArrayList<TrafficDistrictDetails> districts = parse(TrafficDistrictDetails.class, "[{display:'Kathmandu',value:'27'}]");
        // The adapter starts with its own empty list, so the assertions show that getClear empties
        // the list argument itself and that the item count stays 0.
        TrafficDistrictListAdapter adapter = new TrafficDistrictListAdapter(new ArrayList<TrafficDistrictDetails>());
        adapter.getClear(districts);
        assertTrue(districts.isEmpty());
        assertEquals(0, adapter.getItemCount());
    }
}
