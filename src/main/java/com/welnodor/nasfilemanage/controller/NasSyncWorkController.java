/*
 * Sync-work endpoints under /nas/work, each calling one NasSyncWorkService method and wrapping its
 * result in AjaxResult.success. Write endpoints take validated JSON bodies. The list endpoint
 * binds its filter from query parameters and returns a TableDataInfo page, while del and get take
 * the id from the path. editPreVerify is a separate call from edit, and nothing here enforces
 * calling them in order.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.model.page.TableDataInfo;
import com.welnodor.nasfilemanage.model.work.dto.EditPreVerifyDto;
import com.welnodor.nasfilemanage.model.work.vo.EditPreVerifyVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkAddVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkChangeStatusVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkEditVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkListVo;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/nas/work")
public class NasSyncWorkController {

    @Resource
    private NasSyncWorkService workService;

    /**
     * 新增同步任务
     */
    @PostMapping("/add")
    public AjaxResult add(@RequestBody @Valid WorkAddVo vo) {
        workService.add(vo);
        return AjaxResult.success();
    }



    /**
     * 编辑前校验
     */
    @PostMapping("/editPreVerify")
    public AjaxResult editPreVerify(@RequestBody @Valid EditPreVerifyVo vo) {
        // This only checks the proposed edit and returns the verdict; the controller ties nothing
        // about it to a later edit call.
        EditPreVerifyDto dto = workService.editPreVerify(vo);
        return AjaxResult.success(dto);
    }

    @PostMapping("/edit")
    public AjaxResult edit(@RequestBody @Valid WorkEditVo vo) {
        workService.edit(vo);
        return AjaxResult.success();
    }



    /**
     * 展示同步任务 - 列表查询
     */
    @GetMapping("/list")
    public AjaxResult list(WorkListVo vo) {
        // WorkListVo has neither @Valid nor @RequestBody, so its query parameters reach the
        // service unchecked.
        TableDataInfo table = workService.table(vo);
        return AjaxResult.success(table);
    }

    /**
     * 删除同步任务
     */
    @GetMapping("/del/{id}")
    public AjaxResult del(@PathVariable("id") Long id) {
        // The id is a Long path variable, so a non-numeric segment fails type conversion before
        // the service is called.
        workService.del(id);
        return AjaxResult.success();
    }

    /**
     * 修改同步任务状态
     */
    @PostMapping("/changeStatus")
    public AjaxResult changeStatus(@RequestBody @Valid WorkChangeStatusVo vo) {
        // Status changes use their own endpoint and validated WorkChangeStatusVo, separate from
        // edit.
        workService.changeStatus(vo);
        return AjaxResult.success();
    }

    @GetMapping("/get/{id}")
    public AjaxResult get(@PathVariable("id") Long id) {
        return AjaxResult.success(workService.get(id));
    }

}
