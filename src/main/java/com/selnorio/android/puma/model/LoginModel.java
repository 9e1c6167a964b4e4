package com.selnorio.android.puma.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user session returned by authenticate.ashx in content.raw. The same object is kept as text
 * in the account's "userdata", so getRawUserData parses again into an equal model. Keys: LoginId,
 * UserId, UserName, LastName, AuthToken and Usuario: {Productores: [...], Campanias: [...]}.
 */
public class LoginModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loginId;
    private int userId;
    private String userName;
    private String lastName;
    private String authToken;
    private List<Productor> productores;
    private String rawUserData;

    public String getLoginId() {
        return loginId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * The productores of Usuario.Productores, parsed by Productor.
     */
    public List<Productor> getProductores() {
        return productores;
    }

    /**
     * The whole JSON text the model was built from, including Usuario.Campanias.
     */
    public String getRawUserData() {
        return rawUserData;
    }

    /**
     * Every key is required: a missing one throws JSONException.
     */
    public static LoginModel createFromJson(JSONObject json) throws JSONException {
        LoginModel model = new LoginModel();

        model.loginId = json.getString("LoginId");
        model.userId = json.getInt("UserId");
        model.userName = json.getString("UserName");
        model.lastName = json.getString("LastName");
        model.authToken = json.getString("AuthToken");
        model.productores = Productor.createListFromJson(json.getJSONObject("Usuario").getJSONArray("Productores"));
        model.rawUserData = json.toString();

        return model;
    }
}
