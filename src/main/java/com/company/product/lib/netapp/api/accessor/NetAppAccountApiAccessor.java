/*
 * Looks up one security account by name through /security/accounts, asking only for the name,
 * owner, role and locked fields. It maps the first entry of the reply's records array to
 * NetAppAccountDto, using the Gson instance taken from ApiAccessor.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppAccountDto;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class NetAppAccountApiAccessor {

    private static final String ACCOUNT_FIELDS = "&fields=name,owner,role,locked";

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppAccountApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    public NetAppAccountDto getAccountByName(String accountName) throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl("/security/accounts?name=" + accountName + ACCOUNT_FIELDS);
        NetAppResponse response = apiAccessor.get(url);
        JsonObject jsonObject = gson.fromJson(response.getJsonOutput(), JsonObject.class);
        List<NetAppAccountDto> accounts = gson.fromJson(jsonObject.getAsJsonArray("records"),
                new TypeToken<List<NetAppAccountDto>>(){}.getType());
        // An unmatched name gives an empty records array and so null. When several records come
        // back, only the first is returned.
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
