#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that it copied into target/aar, puts their classes
# on the class path (target/classes) and links the app's resources with theirs through Debian's aapt
# into R (target/generated-sources/r) and target/training.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p "$gen" target/classes
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt1 reads neither aapt2's <id name=...> nor android:lStar (API 31, newer than framework-res)
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
            -e 's/"android:lStar"/"android_lStar" format="float"/' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" -J "$gen" -F target/training.ap_ --extra-packages "$extra"
