/*
 * Fetches the cartoon list from the remote API and publishes it through the cartoonList LiveData.
 * loadCartoons builds the request and applies the shared request and result transformers. The
 * subscriber then writes either the entity's list or null, so observers get exactly one value per
 * call.
 */
package com.dorbeno.cartoon.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.entity.CartoonListEntity;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;
import app.cartoon.CartoonApi;

import java.util.List;

public class CartoonListViewModel extends ViewModel {
    public MutableLiveData<List<CartoonEntity>> cartoonList = new MutableLiveData<>();
    public void loadCartoons(){
        HttpManager.getInstance().createApi(CartoonApi.class)
                .getCartoonList()
                .compose(RxSchedulers.requestTransformer())
                .compose(RxSchedulers.resultTransformer())
                .subscribe(new ApiSubscriber<CartoonListEntity>() {
                    @Override
                    public void onSuccess(CartoonListEntity cartoonListEntity) {
                        // A null entity and a null list both end in null, as does onFailure, so a
                        // null value alone does not tell observers which of these cases happened.
                        if (cartoonListEntity!=null&&cartoonListEntity.list!=null){
                            List<CartoonEntity> list = cartoonListEntity.list;
                            cartoonList.setValue(list);
                        } else {
                            cartoonList.setValue(null);
                        }
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        cartoonList.setValue(null);
                    }
                });
    }
}
