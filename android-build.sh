#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in the initialize phase).
# Maven puts no AAR on a class path: each AAR that maven-dependency-plugin copied to target/aar
# gives its classes to target/classes (so both compilers and the tests see them) and its res to aapt.
# aapt (Debian's, against framework-res.apk) builds the binary resource package that Robolectric reads,
# and R classes for the library packages whose code reads its own resources.
set -euo pipefail
framework=$1
t=$2
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools" "$t/r"
unpack() { # folder of AARs, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$1/$(basename "$aar" .aar)"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && (cd "$d" && jar xf "$(realpath "$aar")")
            if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$(realpath "$d/classes.jar")"); fi
        fi
    done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# Each library with resources: its res joins ours, and its package gets an R class (its code reads them through it).
res_args=(-S src/main/res)
packages=()
for res in "$t"/aar/*/res; do
    [ -d "$res" ] || continue
    [ -n "$(ls -A "$res")" ] || continue
    a=$(basename "$(dirname "$res")")
    # Debian's aapt is the older one, against API 29's framework: it lacks API 31's android:lStar (left out)
    # and reads <item type="id"> where newer libraries write <id>.
    rm -rf "$res-aapt" && cp -r "$res" "$res-aapt"
    find "$res-aapt" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' {} +
    res="$res-aapt"
    res_args+=(-S "$res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$a/AndroidManifest.xml" | head -n 1)")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -F "$t/resources.ap_" -m -J "$t/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# com.example.ad_lib's R.java is committed with its numbers (public.xml pins them): only the libraries' R classes are used.
for p in "${packages[@]}"; do
    dir="${p//.//}"
    mkdir -p "$t/generated-sources/r/$dir"
    cp "$t/r/$dir/R.java" "$t/generated-sources/r/$dir/R.java"
done
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.ad_lib
PROPS
