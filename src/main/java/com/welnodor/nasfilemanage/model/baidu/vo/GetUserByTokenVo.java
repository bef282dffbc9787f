package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

/**
 * Request carrying a single token string used to look up a user.
 */
@Data
public class GetUserByTokenVo {
    private String token;
}
