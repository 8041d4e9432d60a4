package com.jalnetro.jalnetro;

import static org.junit.Assert.assertTrue;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;

import org.junit.Test;

public class MenuTest extends AppTest {

    @Test
    public void pickingARestaurantOpensItsMenu() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        assertTrue(TestApp.screen(activity) instanceof SelectDishesFragment);
        assertTrue(TestApp.visibleTexts(activity.findViewById(R.id.menu_categories_lv)).contains("Pizza"));
    }
}
