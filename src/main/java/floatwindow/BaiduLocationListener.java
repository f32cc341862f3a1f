/*
 * Forwards every location fix delivered by the Baidu location SDK to the float window service's
 * updateSpeedBaidu, holding no state beyond the service reference.
 */
package floatwindow;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import luo.floatingwindow.FloatWindowService;

public class BaiduLocationListener extends BDAbstractLocationListener {
    public final FloatWindowService service;

    public BaiduLocationListener(FloatWindowService floatWindowService) {
        super();
        this.service = floatWindowService;
    }

    @Override // com.baidu.location.BDAbstractLocationListener
    public void onReceiveLocation(BDLocation bDLocation) {
        FloatWindowService floatWindowService = this.service;
        floatWindowService.updateSpeedBaidu(bDLocation);
    }
}
