/*
 * Covers the app's core helpers below the screens. The first test saves a user and shop with
 * DbUtil, clears MyApplication's statics and reruns the application's onCreate to show they are
 * reloaded from the database. login posts through HttpConfig with a JsonHandler that stores the
 * parsed answer in an AtomicReference, and it idles until that reference is set. The last test
 * loads shop types from the server and reads them back as roots, as children and by id.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends ServerTestBase {

    @Test
    public void savedUserAndShopComeBackWhenTheAppStartsAgain() {
        User user = new User();
        user.setId(41L);
        user.setUsername("13900000041");
        Shop shop = new Shop();
        shop.setId(41L);
        shop.setName("小店");
        // clearDb runs before saveUser, so only this user and shop are stored when onCreate reads
        // them back.
        DbUtil.clearDb();
        DbUtil.saveUser(user, shop);

        // Nulling both statics first means the getters below can only pass if onCreate restored
        // them.
        MyApplication.setUser(null);
        MyApplication.setShop(null);
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("13900000041", MyApplication.getLoginUser().getUsername());
        assertEquals("小店", MyApplication.getShop().getName());
    }

    private JSONObject login(String username, String password) throws InterruptedException {
        // The answer arrives in a callback, so it is passed back through an AtomicReference. Only
        // onSuccess is overridden, so the wait ends on an HTTP success, which includes a body
        // whose success flag is false.
        AtomicReference<JSONObject> result = new AtomicReference<>();
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("type", "android");
        HttpConfig.post(RuntimeEnvironment.getApplication(), HttpConfig.login, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                result.set(res);
            }
        });
        // Idles until the callback has run; result stays null until then.
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void loginThroughHttpConfigGetsTheParsedAnswerAndChecksThePassword() throws Exception {
        JSONObject ok = login("13800000001", "123456");
        assertTrue(ok.getBoolean("success"));
        assertEquals("13800000001", ok.getObject("user", User.class).getUsername());
        // getId returns a boxed Long; comparing it with an int literal would box to Integer and
        // fail, hence Long.valueOf.
        assertEquals(Long.valueOf(1), ok.getObject("shop", Shop.class).getId());

        JSONObject bad = login("13800000001", "wrong1");
        assertFalse(bad.getBoolean("success"));
        assertNotNull(bad.getString("msg"));
    }

    @Test
    public void shopTypesLoadedFromTheServerAreStoredAsATree() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The callback only sets the flag, and the test idles until it is true before reading the
        // stored types.
        DbUtil.loadShopTypes(RuntimeEnvironment.getApplication(), () -> done.set(true));
        idleUntil(done::get);

        List<ShopType> roots = DbUtil.getRootShopType();
        assertFalse(roots.isEmpty());
        // The first root is taken as a parent that must have children, and its lookup by id must
        // give back the same name.
        ShopType food = roots.get(0);
        List<ShopType> children = DbUtil.getShopTypeByParent(food.getId());
        assertFalse(children.isEmpty());
        assertEquals(food.getName(), DbUtil.getShopTypeById(food.getId()).getName());
    }
}
