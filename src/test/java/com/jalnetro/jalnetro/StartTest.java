/*
 * Launches the app to the restaurant list. It checks that each restaurant name in the backend data
 * is shown and that the adapter holds exactly that many rows.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.jalnetro.jalnetro.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheFamilysRestaurants() throws Exception {
        MainActivity activity = TestApp.launch();
        RecyclerView list = TestApp.launchToRestaurantList(activity);

        List<String> texts = TestApp.visibleTexts(list);
        int restaurants = 0;
        for (JsonElement restaurant : TestApp.restaurantsData()) {
            assertTrue(texts.contains(restaurant.getAsJsonObject().get("Name").getAsString()));
            restaurants++;
        }
        // restaurants counts the backend entries, so an extra or missing row fails here.
        assertEquals(restaurants, list.getAdapter().getItemCount());
    }
}
