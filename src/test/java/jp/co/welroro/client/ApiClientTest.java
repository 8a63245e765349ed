package jp.co.welroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.common.Constants;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.UserDto;
import jp.co.welroro.data.model.entity.IReceiptTokenResponse;
import jp.co.welroro.data.model.entity.Login;
import retrofit2.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public StandIns standIns = new StandIns();

    private UserDto login(String mail, String password) throws Exception {
        Login login = Login.getInstance();
        login.setEmailAddress(mail);
        login.setPassWord(password);
        return ApiClient.getInstance().loginUser(login).execute().body();
    }

    @Test
    public void loginWithTheRightPasswordGivesTheMemberAndAWrongOneAnAuthError() throws Exception {
        UserDto ok = login(StandIns.HANAKO_MAIL, StandIns.HANAKO_PASSWORD);
        assertEquals(ApiDto.Status.SUCCESS, ApiDto.Status.toStatus(ok.getStatus()));
        assertEquals(Constants.LOGIN_STATE_SUCCESS, ok.getResult().getLoginState());
        assertEquals(StandIns.HANAKO_UUID, ok.getResult().getUuid());
        assertEquals(StandIns.HANAKO_ID, ok.getResult().getCustomerId());

        UserDto wrong = login(StandIns.HANAKO_MAIL, "Hanako2025");
        assertEquals(ApiDto.Status.AUTH_ERR, ApiDto.Status.toStatus(wrong.getStatus()));
    }

    @Test
    public void eReceiptTokenComesFromTheHeaderClientAndTheDefaultClientComesBack() throws Exception {
        // As HomeFragment builds it: a JWT for the member, sent as form fields with custom headers.
        String jwt = Jwts.builder()
                .signWith(Keys.hmacShaKeyFor("YOUR_IRECEIPT_HMAC_SECRET_KEY_PLACEHOLDER_VALUE".getBytes(StandardCharsets.UTF_8)), SignatureAlgorithm.HS256)
                .setIssuer("YOUR_IRECEIPT_CLIENT_ID").setSubject("2900000000018").setAudience("https://view.ireceipt.center/")
                .setExpiration(new Date(System.currentTimeMillis() + 86_400_000L)).setIssuedAt(new Date()).compact();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("X-EX-API-Version", Constants.I_RECEIPT_X_EX_API_VERSION);
        Response<IReceiptTokenResponse> token = ApiClient.getInstance(standIns.server.baseUrl(), headers, false)
                .getRECEIPT_TOKEN(Constants.I_RECEIPT_CLIENT_ASSERTION_TYPE, jwt).execute();
        assertTrue(token.isSuccessful());
        assertEquals("Bearer", token.body().token_type);
        assertNotNull(token.body().access_token);

        // The next plain getInstance() rebuilds the client of the app's API.
        assertEquals(Constants.LOGIN_STATE_SUCCESS, login("taro@example.com", "TaroPass99").getResult().getLoginState());
    }
}
