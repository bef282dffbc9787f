/*
 * Exposes the /baiduAuth endpoints, each passing its request straight to BaiduAuthService and
 * wrapping the result, or nothing, in AjaxResult.success. The controller keeps no state of its
 * own. Beyond the auth calls, it can run one of three injected tasks on demand and can exercise
 * CacheUtils expiry from a request.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.model.baidu.vo.CodeToTokenVo;
import com.welnodor.nasfilemanage.model.baidu.vo.GetUserByTokenVo;
import com.welnodor.nasfilemanage.model.baidu.vo.LogOutVo;
import com.welnodor.nasfilemanage.model.baidu.vo.UserCodeToTokenVo;
import com.welnodor.nasfilemanage.service.BaiduAuthService;
import com.welnodor.nasfilemanage.task.DownLoadPanToNasTask;
import com.welnodor.nasfilemanage.task.GetSdkFileChangeTask;
import com.welnodor.nasfilemanage.task.PopWorkQueueTask;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/baiduAuth")
public class BaiduAuthController {


    @Resource
    private BaiduAuthService authService;

    @Resource
    private DownLoadPanToNasTask downLoadPanToNasTask;

    @Resource
    private GetSdkFileChangeTask getSdkFileChangeTask;

    @Resource
    private PopWorkQueueTask popWorkQueueTask;

    @GetMapping("/getCode")
    public AjaxResult getCode() {
         return AjaxResult.success(authService.getCode());
    }


    @PostMapping("/codeToToken")
    public AjaxResult codeToToken(@RequestBody CodeToTokenVo req) {
        return AjaxResult.success(authService.codeToToken(req));
    }


    @GetMapping("/getDeviceCode")
    public AjaxResult getDeviceCode() {
        return AjaxResult.success(authService.getDeviceCode());
    }

    @PostMapping("/userCodeToToken")
    public AjaxResult userCodeToToken(@RequestBody @Valid UserCodeToTokenVo req) {
        // @Valid makes Spring reject a body that breaks UserCodeToTokenVo's constraints before the
        // service runs; codeToToken above has no such check on its body.
        return AjaxResult.success(authService.userCodeToToken(req));
    }

    /*
       自动登陆
    */
    @PostMapping("/getUserByToken")
    public AjaxResult getUserByToken(@RequestBody GetUserByTokenVo vo) {
        return AjaxResult.success(authService.getUserByToken(vo));
    }

    @PostMapping("/logOut")
    public AjaxResult logOut(@RequestBody LogOutVo vo) {
        authService.logOut(vo);
        return AjaxResult.success();
    }

    @GetMapping("sh")
    public AjaxResult sh() {
        // The address comes from the logged-in user, not from the request, so the endpoint takes
        // no input of its own before calling authService.sh.
        String address = UserUtils.getLoginUser().getAddress();
        authService.sh(address);
        return AjaxResult.success();
    }

    @GetMapping("test/{option}")
    public AjaxResult test(@PathVariable Long option) {
        // option is a boxed Long compared with int literals, so it is unboxed for each test; any
        // value other than 1, 2 or 3 runs no task and still returns success.
        if (option == 1) {
            downLoadPanToNasTask.downloadFile();
        } else if (option == 2) {
            getSdkFileChangeTask.pollFile();
        } else if (option == 3) {
            popWorkQueueTask.popWorkQueue();
        }
        return AjaxResult.success();
    }

    @GetMapping("/testA")
    public AjaxResult testA() throws InterruptedException {
        // 1. 准备要缓存的key和value
        String key = "key";
        String value = "value";

        // 2. 使用set方法设置缓存，设置过期时间为3秒
        CacheUtils.set(key, value, 3L);

        // 3. 打印缓存中的值
        System.out.println(CacheUtils.get(key));

        // 4. 睡眠1秒
        Thread.sleep(1000); // 睡眠1000毫秒，即1秒

        // 5. 再次打印缓存中的值，验证缓存值是否存在
        System.out.println(CacheUtils.get(key));

        // With the 3-second lifetime set above, the three reads happen at about 0, 1 and 4
        // seconds, so only the third falls after expiry.
        Thread.sleep(3000); // 睡眠3000毫秒，即3秒

        System.out.println(CacheUtils.get(key));
        // 6. 返回成功响应
        return AjaxResult.success();
    }


}
