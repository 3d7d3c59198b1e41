/*
 * Fetches the last 30 days of transactions for one account as an authenticated GET and returns the
 * parsed body. The date range comes from the device clock, and the URL is built from the inherited
 * apiUrl. The request carries only the inherited httpHeaders and is sent through a RestTemplate
 * made by NetworkRequest.
 */
package com.valtavio.consumer.features.accounts.networking;

import com.valtavio.consumer.features.wallet.models.AccountTransactionData;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.DateTimeUtils;

import java.util.Calendar;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AccountTransactionHistoryRequest extends NetworkRequest<AccountTransactionData> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public String accountGuid;

    public AccountTransactionHistoryRequest(Params params, String accountGuid) {
        super(params);
        this.accountGuid = accountGuid;
    }

    @Override
    public AccountTransactionData loadDataFromNetwork() throws Exception {
        // The same Calendar is read for the end date first and only then moved back, so the order
        // of the two date blocks matters.
        Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so the helper turns it into a month number starting at 1.
        // Day and year are appended unpadded, giving an M/D/YYYY string.
        String endDate = DateTimeUtils.get1IndexedMonthNumberFromCalendarConstants(calendar.get(Calendar.MONTH)) + "/" +
                calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);

        // add() rolls the month and year back as needed, so a window that crosses a year boundary
        // gets a start year one lower than the end year.
        calendar.add(Calendar.DAY_OF_MONTH, -30);

        String startDate = DateTimeUtils.get1IndexedMonthNumberFromCalendarConstants(calendar.get(Calendar.MONTH)) + "/" +
                calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);

        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl);

        uriComponentsBuilder.path("/Consumer/Accounts/TX/");
        // path() appends the GUID as the last path segment after the fixed prefix.
        uriComponentsBuilder.path(accountGuid);
        uriComponentsBuilder.queryParam("periodType", 2);
        uriComponentsBuilder.queryParam("startdate", startDate);
        uriComponentsBuilder.queryParam("enddate", endDate);
        uriComponentsBuilder.queryParam("pn", 1);

        String url = uriComponentsBuilder.build().toUriString();

        // The body is null, so the entity exists only to carry the auth headers on the GET.
        HttpEntity<String> entity = new HttpEntity<>(null, httpHeaders);
        RestTemplate restTemplate = NetworkRequest.createRestTemplate();

        ResponseEntity<AccountTransactionData> response = restTemplate.exchange(url, HTTP_METHOD, entity, AccountTransactionData.class);
        // The body is whatever Jackson mapped into AccountTransactionData and can be null when the
        // response has no content.
        return response.getBody();
    }

}
