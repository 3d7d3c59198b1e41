/*
 * Posts the user's profile to the Consumer/Profile path under apiUrl as a form map that can carry
 * a User JSON part and an image file part. The constructor stores the user and takes the image
 * path from its photo file name. loadDataFromNetwork then adds each part only when its source is
 * non-empty, and adds the image part only when its bytes load.
 */
package com.valtavio.consumer.features.users.spicerequests;

import android.text.TextUtils;

import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UpdateProfileRequest extends BaseLoggedInRequest<Void> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    public User user;
    public String userJsonString;
    public String imageFilePath;

    /**
     * user must be non-null, since its photo file name is read here. A null or empty name means no
     * image part is sent.
     */
    public UpdateProfileRequest(BaseLoggedInRequest.Params params, User user) {
        super(params);

        this.user = user;

        JSONObject postParametersJsonObject = new JSONObject();
        if (postParametersJsonObject.length() > 0) {
            this.userJsonString = postParametersJsonObject.toString();
        }

        this.imageFilePath = this.user.getPhotoFileName();
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // Built by concatenation, so a trailing slash on apiUrl is kept and yields a double slash
        // before Consumer.
        String urlString = this.apiUrl + "/Consumer/Profile";

        LinkedMultiValueMap<String, Object> postParametersMap = new LinkedMultiValueMap<>();

        // TextUtils.isEmpty treats null and the empty string alike, so the User part is left out
        // in both cases.
        if (!TextUtils.isEmpty(userJsonString)) {
            postParametersMap.add("User", userJsonString);
        }

        if (!TextUtils.isEmpty(imageFilePath)) {
            // File metadata is assembled here but not sent with the request
            JSONArray filesMetaDataCollectionJsonArray = new JSONArray();
            JSONObject fileMetaDataJsonObject = new JSONObject();

            try {
                fileMetaDataJsonObject.put("Action", "Replace");

                filesMetaDataCollectionJsonArray.put(fileMetaDataJsonObject);
            } catch (JSONException jsonException) {
                // A JSON error is only logged, so the upload below still goes ahead.
                jsonException.printStackTrace();
            }

            // When Utils.createByteArrayResource returns null, the request is still sent, just
            // without a files part.
            ByteArrayResource imageFileResource = Utils.createByteArrayResource(imageFilePath);
            if (imageFileResource != null) {
                postParametersMap.add("files", imageFileResource);
            }
        }

        HttpEntity<MultiValueMap<String, Object>> postEntity = new HttpEntity<>(postParametersMap, this.httpHeaders);

        RestTemplate restTemplate = new RestTemplate(true);
        restTemplate = NetworkRequest.createRestTemplate();
        ResponseEntity<Void> responseEntity =
                restTemplate.exchange(urlString, HTTP_METHOD, postEntity, Void.class);

        // The response is read as Void, so this returns null. Failures reach the caller as
        // exceptions from exchange.
        return responseEntity.getBody();
    }

}
