#!/usr/bin/env bash
# Links the app's resources with the AARs' resources through Debian's aapt (v1), writes the R
# classes of the app, of the framework and of each library package that needs one, and the
# resource package that Robolectric loads. Puts the AARs' classes on the class paths.
# Called by Maven at generate-sources with BASEDIR, BUILD_DIR, APP_PACKAGE, EXTRA_R_PACKAGES and
# FRAMEWORK_RES set.
set -euo pipefail

work="$BUILD_DIR/aapt"
mkdir -p "$work/aar" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes" "$BUILD_DIR/generated-sources/r"

aars_main=$(tr ':' '\n' < "$work/aars-main.txt" | sed '/^$/d')
aars_test=$(tr ':' '\n' < "$work/aars-test.txt" | sed '/^$/d')

# Unpacks one AAR once, cleaning its resources so that aapt v1 reads them.
unpack() {
    local aar="$1" dir="$work/aar/$(basename "$1" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9])$' \
                -exec rm -rf {} +
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
                -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
        fi
        touch "$dir/.done"
    fi
    echo "$dir"
}

# Copies an AAR's classes to a class path folder.
classes_to() {
    local dir="$1" target="$2" jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target"
    done
    rm -f "$target/module-info.class" "$target/META-INF/MANIFEST.MF"
    find "$target/META-INF" -name module-info.class -delete 2>/dev/null || true
    return 0
}

res_args=()
packages=()
for aar in $aars_main; do
    dir=$(unpack "$aar")
    classes_to "$dir" "$BUILD_DIR/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -f "$dir/classes.jar" ] && [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ] && [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\\$")" != 0 ]; then
            packages+=("$pkg")
        fi
    fi
done
for aar in $(comm -13 <(echo "$aars_main" | sort) <(echo "$aars_test" | sort)); do
    classes_to "$(unpack "$aar")" "$BUILD_DIR/test-classes"
done

# Declares every id that a layout creates with @+id, so that a reference before its definition
# links.
mkdir -p "$work/ids/values"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASEDIR/src/main/res" "$work/aar"/*/res 2>/dev/null \
        | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$work/ids/values/ids.xml"

extra=$(printf '%s\n' "$EXTRA_R_PACKAGES" "${packages[@]}" | sed '/^$/d' | sort -u | paste -sd ':')
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

aapt package -f -m --auto-add-overlay -0 "" \
    -M "$BASEDIR/src/main/AndroidManifest.xml" \
    -S "$BASEDIR/src/main/res" -S "$work/ids" "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$BUILD_DIR/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$work/resources.ap_"
