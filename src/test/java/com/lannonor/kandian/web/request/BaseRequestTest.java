package com.lannonor.kandian.web.request;

import com.lannonor.kandian.utils.HASH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    @Test
    public void signCoversOwnNonEmptyParamsSortedWithTheKey() {
        SubmitTaskRequest request = new SubmitTaskRequest.Builder(RuntimeEnvironment.getApplication())
                .setTaskId("t1").setTaskType(3).setToken("").build();
        HashMap<String, String> params = new HashMap<>();
        request.fillParams(params);
        // coin 0 and the empty token are left out; the common fields come after the sign
        assertEquals(HASH.md5("task_id=t1&task_type=3&key=YOUR_SIGN_KEY"), params.get("sign"));
        assertEquals("100", params.get("apk_ver_code"));
    }
}
