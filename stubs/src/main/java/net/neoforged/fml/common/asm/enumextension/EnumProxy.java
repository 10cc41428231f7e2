// Stand-in for the host: names an enum constant added by the loader; here it stands for the enum's first constant.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final List<Object> parameters;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public E getValue() {
        return enumClass.getEnumConstants()[0];
    }
}
