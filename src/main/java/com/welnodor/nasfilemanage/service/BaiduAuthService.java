/*
 * Runs Baidu OAuth login for this NAS through two flows and keeps local user, device and
 * user-device link records in step with it. In the browser-code flow, getCode returns the
 * authorize URL, and codeToToken later checks the cached state and swaps the code for a token. In
 * the device-code flow, getDeviceCode caches the user code and starts a polling task, and
 * userCodeToToken later reads the cached token. Both flows then fetch user and VIP data, upsert
 * rows while holding FullCodeUpdateLock.FULL_CODE_LOCK, log in through UserUtils and start the
 * SDK. logOut can also unbind the device remotely.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.NasDevice;
import com.welnodor.nasfilemanage.model.NasUserDeviceRef;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduDeviceCodeToTokenDto;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduGetDeviceCodeDto;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduLicenseDto;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduUserInfoDto;
import com.welnodor.nasfilemanage.model.baidu.dto.Code2TokenDto;
import com.welnodor.nasfilemanage.model.baidu.dto.CodeUrlDto;
import com.welnodor.nasfilemanage.model.baidu.dto.GetDeviceCodeDto;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.baidu.vo.BaiduLicenseVo;
import com.welnodor.nasfilemanage.model.baidu.vo.CodeToTokenVo;
import com.welnodor.nasfilemanage.model.baidu.vo.GetUserByTokenVo;
import com.welnodor.nasfilemanage.model.baidu.vo.LogOutVo;
import com.welnodor.nasfilemanage.model.baidu.vo.UserCodeToTokenVo;
import com.welnodor.nasfilemanage.model.device.dto.DeviceUnbindDto;
import com.welnodor.nasfilemanage.model.device.vo.DeviceUnbindVo;
import com.welnodor.nasfilemanage.thread.DeviceCodeToToken;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.ApiUtils;
import com.welnodor.nasfilemanage.utils.BaiduLoginUtils;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.DateUtils;
import com.welnodor.nasfilemanage.utils.ShUtils;
import com.welnodor.nasfilemanage.utils.StringUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class BaiduAuthService {

    private static final Logger log = LoggerFactory.getLogger(BaiduAuthService.class);

    @Resource
    private NasBaiduUserService nasBaiduUserService;

    @Resource
    private NasUserDeviceRefService userDeviceRefService;

    @Resource
    private NasDeviceService nasDeviceService;

    @Resource
    private ApiHelper apiHelper;

    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private LocalSdkService localSdkService;

    /**
     * The state paired with this URL is only logged here; codeToToken later requires a cache entry
     * keyed by that state.
     */
    public String getCode() {
        log.info("请求获取百度code地址");
        CodeUrlDto codeUrl = UserUtils.getCodeUrl();
        log.info("返回获取百度code地址:{},state标识:{}", codeUrl.getUrl(), codeUrl.getState());
        return codeUrl.getUrl();
    }

    /**
     * Exchanges an authorization code for a token, registers and binds the device, and upserts the
     * user, device and link rows before logging in.
     */
    public LoginDto codeToToken(CodeToTokenVo req) {
        String code = req.getCode();
        String state = req.getState();
        LoginDto loginDto = new LoginDto();
        NasBaiduUser nasBaiduUser = new NasBaiduUser();
        log.info("请求codeToToken请求参数为:{},{}", code, state);
        // 校验参数
        String cacheKey = BaiduLoginUtils.getCacheKey(CacheConstants.BAIDU_AUTHORIZE_STATE_KEY, state);
        // An unknown or expired state is rejected before any call to Baidu, so a code cannot be
        // redeemed without a state issued earlier.
        if (!BaiduLoginUtils.verifyCacheExist(cacheKey)) {
            log.error("请求参数:{},不存在。", state);
            throw CommonException.create(AjaxStatusEnum.BAIDU_STATE_MISSING);
        }
        Code2TokenDto code2TokenDto = this.executeCodeToToken(code);
        String accessToken = code2TokenDto.getAccess_token();
        BaiduUserInfoDto baiduUserInfo = this.getBaiduUserInfo(accessToken);
        String address = GlobalConstants.NAS_ADDRESS;
        log.info("[codeToToken]获取到mac地址为:{}", address);
        // Registration and binding go through registerAndBind, but the local row is found by
        // NAS_ADDRESS rather than by the returned deviceId.
        NasDevice nasDevice = this.nasDeviceService.registerAndBind(accessToken);
        String deviceId = nasDevice.getDeviceId();
        Optional<NasDevice> deviceOptional = this.nasDeviceService.lambdaQuery()
                .eq(NasDevice::getDeviceAddr, address)
                .oneOpt();
        // The same new NasBaiduUser is passed to the license, token and user-info DTOs; this
        // method itself only sets its id and timestamps before saving.
        BaiduLicenseDto panVipInfo = this.getPanVipInfo(accessToken, deviceId, GlobalConstants.getIotVersion());
        panVipInfo.setBaiduUser(nasBaiduUser);
        code2TokenDto.setBaiduUser(nasBaiduUser);
        baiduUserInfo.setBaiduUser(nasBaiduUser);
        // The try covers the checked exceptions thrown by BeanUtils.copyProperties; any exception
        // raised inside it is logged and reported as AUTH_UNKNOWN.
        try {
            // Users are matched on uk, so a repeat login updates the existing row, reusing its id,
            // instead of inserting a duplicate.
            Optional<NasBaiduUser> userOptional = this.nasBaiduUserService.lambdaQuery().eq(NasBaiduUser::getUk, baiduUserInfo.getUk())
                    .oneOpt();
            if (userOptional.isPresent()) {
                Long id = userOptional.get().getId();
                nasBaiduUser.setId(id);
                nasBaiduUser.setUpdateTime(DateUtils.getNowDate());
                // Every write in this class synchronizes on one shared lock, so it cannot
                // interleave with other writers that hold it. The preceding reads run outside the
                // lock.
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.nasBaiduUserService.updateById(nasBaiduUser);
                }
            } else {
                nasBaiduUser.setCreateTime(DateUtils.getNowDate());
                nasBaiduUser.setUpdateTime(DateUtils.getNowDate());
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.nasBaiduUserService.save(nasBaiduUser);
                }
            }
            // The device must have a database id before the link lookup below. A new device gets
            // its id from save, and a known one gets the stored id copied in.
            if (!deviceOptional.isPresent()) {
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.nasDeviceService.save(nasDevice);
                }
            } else {
                nasDevice.setId(deviceOptional.get().getId());
            }

            // The link is matched on both user id and device id and is inserted only when absent,
            // so logging in again does not add rows.
            Optional<NasUserDeviceRef> userDeviceRefOptional = this.userDeviceRefService.lambdaQuery()
                    .eq(NasUserDeviceRef::getBaiduUserId, nasBaiduUser.getId())
                    .eq(NasUserDeviceRef::getNasDeviceId, nasDevice.getId())
                    .oneOpt();
            if (!userDeviceRefOptional.isPresent()) {
                NasUserDeviceRef nasUserDeviceRef = new NasUserDeviceRef();
                nasUserDeviceRef.setBaiduUserId(nasBaiduUser.getId());
                nasUserDeviceRef.setUk(nasBaiduUser.getUk());
                nasUserDeviceRef.setNasDeviceId(nasDevice.getId());
                nasUserDeviceRef.setCreateTime(DateUtils.getNowDate());
                nasUserDeviceRef.setUpdateTime(DateUtils.getNowDate());
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.userDeviceRefService.save(nasUserDeviceRef);
                }
            }

            loginDto.setDeviceId(deviceId);
            loginDto.setAddress(address);
            // In Apache BeanUtils the destination comes first, so this copies the saved user's
            // fields into loginDto.
            BeanUtils.copyProperties(loginDto, nasBaiduUser);
            UserUtils.login(loginDto);
            // The authorization stored is whatever loginDto holds after UserUtils.login, so this
            // update has to follow that call.
            synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                this.nasBaiduUserService.lambdaUpdate()
                        .set(NasBaiduUser::getAuthorization, loginDto.getAuthorization())
                        .eq(NasBaiduUser::getId, nasBaiduUser.getId())
                        .update();
            }
            this.startSdk();
            return loginDto;
        } catch (Exception e) {
            log.error("百度OAuth2授权，code2Token(code: {})，state({}) 未知异常: ", code, state, e);
            throw CommonException.create(AjaxStatusEnum.AUTH_UNKNOWN);
        }
    }

    /**
     * Completes the device-code flow by using the token the polling task cached for userCode, then
     * registering the device and claiming it for this user.
     */
    public LoginDto userCodeToToken(UserCodeToTokenVo req) {
        String userCode = req.getUserCode();
        LoginDto loginDto = new LoginDto();
        NasBaiduUser nasBaiduUser = new NasBaiduUser();
        log.info("[userCodeToToken]请求参数为:{}", userCode);
        // If the user-code entry written by getDeviceCode has expired, this fails with
        // BAIDU_USER_CODE_FAIL. If that entry exists but no token has been cached yet, the next
        // check fails with BAIDU_USER_CODE_MISSING.
        String userCodeStr = CacheUtils.get(UserUtils.getUserCodeKey(userCode));
        if (StringUtils.isEmpty(userCodeStr)) {
            throw CommonException.create(AjaxStatusEnum.BAIDU_USER_CODE_FAIL);
        }
        String deviceDtoStr = CacheUtils.get(UserUtils.getUserCodeTokenKey(userCode));
        if (StringUtils.isEmpty(deviceDtoStr)) {
            throw CommonException.create(AjaxStatusEnum.BAIDU_USER_CODE_MISSING);
        }
        // The token entry must hold a serialized BaiduDeviceCodeToTokenDto. No method in this
        // class writes that key.
        BaiduDeviceCodeToTokenDto deviceDto = JSON.parseObject(deviceDtoStr, BaiduDeviceCodeToTokenDto.class);
        String accessToken = deviceDto.getAccess_token();
        BaiduUserInfoDto baiduUserInfo = this.getBaiduUserInfo(accessToken);
        String address = GlobalConstants.NAS_ADDRESS;
        this.nasDeviceService.deviceRegister();
        NasDevice nasDevice = this.nasDeviceService.deviceRegister();
        // The first device row is treated as this NAS's row: the newly registered device
        // overwrites it, keeping its id, or is inserted if the table is empty. Reading and writing
        // under the lock keeps two logins from both inserting.
        synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
            NasDevice dbNasDevice = this.nasDeviceService.getOne(null);
            if (dbNasDevice != null) {
                nasDevice.setId(dbNasDevice.getId());
                nasDeviceService.updateById(nasDevice);
            } else{
                nasDeviceService.save(nasDevice);
            }
        }
        String deviceId = nasDevice.getDeviceId();
        Optional<NasBaiduUser> userOptional = this.nasBaiduUserService.lambdaQuery()
                .eq(NasBaiduUser::getUk, baiduUserInfo.getUk())
                .oneOpt();
        BaiduLicenseDto panVipInfo = this.getPanVipInfo(accessToken, deviceId, GlobalConstants.getIotVersion());
        panVipInfo.setBaiduUser(nasBaiduUser);
        deviceDto.setBaiduUser(nasBaiduUser);
        baiduUserInfo.setBaiduUser(nasBaiduUser);
        try {
            if (userOptional.isPresent()) {
                Long id = userOptional.get().getId();
                nasBaiduUser.setId(id);
                nasBaiduUser.setUpdateTime(DateUtils.getNowDate());
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.nasBaiduUserService.updateById(nasBaiduUser);
                }
            } else {
                nasBaiduUser.setCreateTime(DateUtils.getNowDate());
                nasBaiduUser.setUpdateTime(DateUtils.getNowDate());
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.nasBaiduUserService.save(nasBaiduUser);
                }
            }
            // The query has no conditions, so it reads the one link row on the assumption that the
            // device has at most one owner.
            Optional<NasUserDeviceRef> userDeviceRefOptional = userDeviceRefService.lambdaQuery()
                    .oneOpt();
            if (!userDeviceRefOptional.isPresent()) {
                NasUserDeviceRef nasUserDeviceRef = new NasUserDeviceRef();
                nasUserDeviceRef.setBaiduUserId(nasBaiduUser.getId());
                nasUserDeviceRef.setUk(nasBaiduUser.getUk());
                nasUserDeviceRef.setNasDeviceId(nasDevice.getId());
                nasUserDeviceRef.setCreateTime(DateUtils.getNowDate());
                nasUserDeviceRef.setUpdateTime(DateUtils.getNowDate());
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    userDeviceRefService.save(nasUserDeviceRef);
                }
            } else {
                // 当前设备已被别人绑定
                if (!userDeviceRefOptional.get().getBaiduUserId().equals(nasBaiduUser.getId())) {
                    // A device already linked to a different user id blocks this login with
                    // DEVICE_42103. A link owned by the same user lets it continue.
                    throw CommonException.create(BaiduStatusEnum.DEVICE_42103);
                }
            }

            // Binding happens only after the ownership check passes, so a device owned by someone
            // else is never rebound remotely.
            nasDeviceService.deviceBind(accessToken, nasDevice.getDeviceId());

            loginDto.setDeviceId(deviceId);
            loginDto.setAddress(address);
            BeanUtils.copyProperties(loginDto, nasBaiduUser);
            UserUtils.login(loginDto);
            synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                this.nasBaiduUserService.lambdaUpdate()
                        .set(NasBaiduUser::getAuthorization, loginDto.getAuthorization())
                        .eq(NasBaiduUser::getId, nasBaiduUser.getId())
                        .update();
            }
            this.startSdk();
            // Failures here are logged and swallowed, because the login has already succeeded and
            // should still return.
            try {
                localSdkService.writeAccessTokenToSdk(accessToken);
                localSdkService.writeSpaceToSdk();
            } catch (Exception e) {
                log.error("[userCodeToToken]sdk写入token，报告空间信息失败");
            }
            return loginDto;
        } catch (CommonException e) {
            throw e;
        } catch (Exception e) {
            log.error("百度OAuth2授权，deviceCode2Token 未知异常: ", userCode, e);
            throw CommonException.create(AjaxStatusEnum.AUTH_UNKNOWN);
        }
    }

    /**
     * 根据token获取用户信息
     */
    public LoginDto getUserByToken(GetUserByTokenVo vo) {
        String token = vo.getToken();
        // The user comes from UserUtils by the given token; this service does no lookup or check
        // of its own.
        LoginDto currentUser = UserUtils.getCurrentUser(token);
        return currentUser;
    }

    /**
     * 刷新是否是nas会员
     */
    public LoginDto flushUserNasVip() {
        // Re-queries the VIP licence for the logged-in user's token and device. The stored user
        // and session are refreshed only when is_iot_svip equals IS_VIP_YES. Otherwise loginUser
        // is returned unchanged.
        LoginDto loginUser = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        Long userId = loginUser.getId();
        BaiduLicenseDto panVipInfo = this.getPanVipInfo(accessToken, deviceId, GlobalConstants.getIotVersion());
        if (panVipInfo.getData().getIs_iot_svip().intValue() == StatusEnum.NasVipStatusEnum.IS_VIP_YES.code) {
            NasBaiduUser nasBaiduUser = this.nasBaiduUserService.getById(userId);
            panVipInfo.setBaiduUser(nasBaiduUser);
            synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                nasBaiduUserService.updateById(nasBaiduUser);
            }
            UserUtils.refreshNasVip(loginUser, nasBaiduUser);
        }
        return loginUser;
    }

    /**
     * 获取设备码
     */
    public GetDeviceCodeDto getDeviceCode() {
        GetDeviceCodeDto dto = new GetDeviceCodeDto();
        // Requests a device code from Baidu, caches it, and starts background polling for the
        // token.
        BaiduGetDeviceCodeDto baiduDto = this.apiHelper.getDeviceCode();
        dto.setDeviceCode(baiduDto.getDevice_code());
        dto.setUserCode(baiduDto.getUser_code());
        dto.setVerificationUrl(baiduDto.getVerification_url());
        dto.setQrcodeUrl(baiduDto.getQrcode_url());
        dto.setExpiresIn(baiduDto.getExpires_in());
        dto.setInterval(baiduDto.getInterval());
        String dtoStr = JSON.toJSONString(dto);
        // The cache entry lives for expiresIn seconds. For example, with expires_in 300 the user
        // code stops being accepted by userCodeToToken after five minutes.
        CacheUtils.set(UserUtils.getUserCodeKey(dto.getUserCode()), dtoStr, dto.getExpiresIn(), TimeUnit.SECONDS);
        // The polling task runs on the shared pool and gets only the user code, so any state it
        // needs must come from the cache.
        DeviceCodeToToken deviceCodeToToken = new DeviceCodeToToken(dto.getUserCode());
        threadPoolTaskExecutor.execute(deviceCodeToToken);
        return dto;
    }

    public void startSdk() {
        log.info("[startSdk]启动sdk...");
        // All six arguments are null, so ShUtils decides how the SDK is launched.
        ShUtils.startSdk(null, null, null, null, null, null);
    }

    /**
     * Builds an authorization_code GET URL. For example, code abc yields
     * "?grant_type=authorization_code&code=abc&client_id=..." followed by the secret and redirect
     * URI.
     */
    public Code2TokenDto executeCodeToToken(String code) {
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.BAIDU_CODE_TO_TOKEN_URL)
                .append("?grant_type=authorization_code")
                .append("&code=").append(code)
                .append("&client_id=").append(GlobalConstants.BAIDU_APP_KEY)
                .append("&client_secret=").append(GlobalConstants.BAIDU_SECRET_KEY)
                .append("&redirect_uri=").append(GlobalConstants.BAIDU_REDIRECT_URL);
        Code2TokenDto code2TokenDto = ApiUtils.getForObject(sb.toString(),
                Code2TokenDto.class);
        return code2TokenDto;
    }

    public BaiduUserInfoDto getBaiduUserInfo(String accessToken) {
        BaiduUserInfoDto baiduUserInfo = this.apiHelper.baiduUserInfo(accessToken);
        return baiduUserInfo;
    }

    public BaiduLicenseDto getPanVipInfo(String accessToken, String deviceId, String iotVersion) {
        BaiduLicenseVo vo = new BaiduLicenseVo(accessToken, deviceId, iotVersion);
        BaiduLicenseDto panVipInfo = this.apiHelper.getPanVipInfo(vo);
        return panVipInfo;
    }

    /**
     * Any failure during the refresh is logged, and the caller gets no signal whether it
     * worked.
     */
    public void refreshToken(String refreshToken) {
        try {
            this.apiHelper.refreshToken(refreshToken);
        } catch (Exception e) {
            log.error("[refreshToken]刷新token失败", e);
        }
    }

    /**
     * The param argument is not used; this only launches the SDK the same way startSdk does.
     */
    public void sh(String param) {
        log.info("sh-----");
        ShUtils.startSdk(null, null, null, null, null, null);
        log.info("sh=====");
    }

    /**
     * Runs the address and model shell scripts in turn and logs the output of each.
     */
    public void test() {
        String[] cmd = new String[]{"sh","/sh/address.sh"};
        String s = ShUtils.callShellByExec(cmd);
        log.info("========:{}", s);
        String[] cmd1 = new String[]{"sh","/sh/model.sh"};
        String s1 = ShUtils.callShellByExec(cmd1);
        log.info("========:{}", s1);
    }

    public void logOut(LogOutVo req) {
        // Unbinding runs only when isUnBind is present and equals UN_BIND_YES. A null value skips
        // straight to removing the token.
        if (req.getIsUnBind() != null && req.getIsUnBind().intValue() == StatusEnum.LogoutStatusEnum.UN_BIND_YES.code) {
            LoginDto loginUser = UserUtils.getLoginUser();
            DeviceUnbindVo vo = new DeviceUnbindVo();
            vo.setAccessToken(loginUser.getAccessToken());
            vo.setDeviceId(loginUser.getDeviceId());
            log.info("[logOut]用户:{}:{},设备:{},请求解绑", loginUser.getBaiduName(), loginUser.getNetdiskName(), loginUser.getDeviceId());
            Optional<NasDevice> deviceOptional = this.nasDeviceService.lambdaQuery()
                    .eq(NasDevice::getDeviceId, loginUser.getDeviceId())
                    .oneOpt();
            if (deviceOptional.isPresent()) {
                NasDevice nasDevice = deviceOptional.get();
                log.info("[logOut]删除设备用户关系:{},用户:{}", nasDevice.getDeviceId(), loginUser.getId());
                // The local link row is deleted before the remote unbind. If deviceUnbind throws,
                // the row is already gone and removeToken is not reached.
                synchronized(FullCodeUpdateLock.FULL_CODE_LOCK) {
                    this.userDeviceRefService.lambdaUpdate()
                            .eq(NasUserDeviceRef::getBaiduUserId, loginUser.getId())
                            .eq(NasUserDeviceRef::getNasDeviceId, nasDevice.getId())
                            .remove();
                }
            }
            DeviceUnbindDto dto = this.apiHelper.deviceUnbind(vo);
            log.info("[logOut]用户:{}:{},设备:{},解绑成功", dto.getBaidu_name(), dto.getNetdisk_name(), vo.getDeviceId());
        }
        UserUtils.removeToken();
    }

}
