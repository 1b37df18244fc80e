package com.weldelio.combat;

/** 标记接口（无成员）：实现它的实体不被同化。 */
public interface EonNoAssimilation {
}
